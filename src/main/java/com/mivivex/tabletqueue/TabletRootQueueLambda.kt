/*
 * Handles a player tap on the tablet's queue view. It first checks, without suspending, for a
 * server connection and for both current players, and when either is missing it records an error
 * and returns. Only after those checks does it launch a coroutine that either advances with
 * jumpToNextPlayer or closes the session with finishSession. The handler itself returns at once,
 * and results arrive through the shared state objects.
 */
package com.mivivex.tabletqueue

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Handler for a player tap: while the queue has a non-null head it records that player's win,
 * otherwise it ends the session.
 */
private class TabletRootQueueLambda (
    private val boxScope: BoxScope,
    private val queue: SnapshotStateList<Long>,
    private val scope: CoroutineScope,
    private val serverState: MutableState<DiscoveredServer?>,
    private val lastErrorState: MutableState<String?>,
    private val sessionState: MutableState<SessionState>,
    private val liveState: MutableState<LiveState>,
    private val sessionMatchesState: MutableState<List<RemoteMatchHistory>>,
    private val cachedMatchesState: MutableState<List<RemoteMatchHistory>>,
    private val statusState: MutableState<String>,
    private val screenState: MutableState<TabletScreen>,
    private val selectedRecentDateState: MutableState<String?>,
    private val recentDatesState: MutableState<List<String>>,
    private val dateMatchesState: MutableState<List<RemoteMatchHistory>>
) : (Long) -> Unit {
    override operator fun invoke(playerId: Long) {
        // Unlike the end-session click, a missing server here records an error message.
        val baseUrl = baseUrl(serverState) ?: run {
            setLastError(lastErrorState, "Connect to mobile app first")
            return
        }

        // The list holds non-null Long values, so this test is true exactly when the queue is not
        // empty; the tapped id is never looked up in the queue.
        if (queue.firstOrNull() != null) {
            val p1 = currentSession(sessionState).player1Id
            val p2 = currentSession(sessionState).player2Id
            if (p1 == null || p2 == null) {
                setLastError(lastErrorState, "No current session players")
                return
            }
            // An id that is not one of the current players counts as a win for player 1
            val winnerId = if (playerId == p1 || playerId == p2) playerId else p1
            scope.launch {
                jumpToNextPlayer(
                    baseUrl,
                    winnerId,
                    liveState,
                    cachedMatchesState,
                    selectedRecentDateState,
                    recentDatesState,
                    dateMatchesState,
                    sessionMatchesState,
                    statusState,
                    lastErrorState
                )
            }
        } else {
            // An empty queue ends the session whichever player id was tapped.
            scope.launch {
                finishSession(
                    baseUrl,
                    sessionState,
                    liveState,
                    queue,
                    sessionMatchesState,
                    cachedMatchesState,
                    statusState,
                    screenState,
                    lastErrorState
                )
            }
        }
    }

}
