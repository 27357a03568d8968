/*
 * Ends the current tablet session when used as a no-argument click handler. On a coroutine it may
 * first save the game in progress, then reads the current session's matches and asks the server to
 * clear the session. Only if every step succeeds does it empty the local queue, publish and cache
 * the matches, set the status and move to the recent-games screen. A failure leaves that local
 * state alone and only records an error message.
 */
package com.mivivex.tabletqueue

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class EndSessionClickLambda (
    private val scope: CoroutineScope,
    private val serverState: MutableState<DiscoveredServer?>,
    private val sessionState: MutableState<SessionState>,
    private val liveState: MutableState<LiveState>,
    private val queue: SnapshotStateList<Long>,
    private val sessionMatchesState: MutableState<List<RemoteMatchHistory>>,
    private val cachedMatchesState: MutableState<List<RemoteMatchHistory>>,
    private val statusState: MutableState<String>,
    private val screenState: MutableState<TabletScreen>,
    private val selectedRecentDateState: MutableState<String?>,
    private val recentDatesState: MutableState<List<String>>,
    private val dateMatchesState: MutableState<List<RemoteMatchHistory>>,
    private val lastErrorState: MutableState<String?>
) : () -> Unit {
    override operator fun invoke() {
        // Without a connected server the click does nothing, and no error message is recorded.
        val baseUrl = baseUrl(serverState) ?: return
        scope.launch {
            // An exception from the save, the fetch or the clear skips the remaining steps and
            // goes straight to onFailure.
            runCatching {
                val session = currentSession(sessionState)
                val live = currentLive(liveState)
                // Save the running game first if it has any score
                if (session.isActive &&
                    session.player1Id != null &&
                    session.player2Id != null &&
                    (live.player1Score != 0 || live.player2Score != 0)
                ) {
                    // A 0-0 game is never saved, while 2-0 or 0-1 is; the non-null assertions rely
                    // on the null checks just above.
                    LanApi.saveQuickMatch(
                        baseUrl,
                        session.player1Id!!,
                        session.player2Id!!,
                        live.player1Score,
                        live.player2Score,
                        live.elapsedSeconds,
                        null
                    )
                }

                // The matches are read before clearSession runs, and this list is the value passed
                // on to onSuccess.
                val sessionMatches = LanApi.fetchSessionMatches(baseUrl, "current")
                LanApi.clearSession(baseUrl)
                sessionMatches
            }.onSuccess { sessionMatches ->
                queue.clear()
                setSessionMatches(sessionMatchesState, sessionMatches)
                mergeCachedMatches(cachedMatchesState, sessionMatches)
                // For example, 4 matches give "Session ended (4 games)" and an empty list gives
                // "Session ended".
                setStatus(statusState, if (sessionMatches.isNotEmpty()) "Session ended (${sessionMatches.size} games)" else "Session ended")
                openRecentGames(
                    scope,
                    screenState,
                    serverState,
                    selectedRecentDateState,
                    cachedMatchesState,
                    recentDatesState,
                    dateMatchesState,
                    lastErrorState
                )
                setScreen(screenState, TabletScreen.RECENT_GAMES)
                setLastError(lastErrorState, null)
            }.onFailure {
                // An exception without a message falls back to a fixed text.
                setLastError(lastErrorState, it.message ?: "Failed to clear session")
            }
        }
    }

}
