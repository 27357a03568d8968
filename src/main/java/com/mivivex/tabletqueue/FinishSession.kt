/*
 * Ends the current session on the LAN server at `url`, then brings local state in line. Every
 * network call runs inside one `runCatching`, so the queue, lists and screen change only if all of
 * them succeed. Any failure part way only sets `lastError`.
 */
package com.mivivex.tabletqueue

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

internal suspend fun finishSession(
    url: String,
    session: MutableState<SessionState>,
    live: MutableState<LiveState>,
    queue: SnapshotStateList<Long>,
    sessionMatches: MutableState<List<RemoteMatchHistory>>,
    cachedMatches: MutableState<List<RemoteMatchHistory>>,
    status: MutableState<String>,
    screen: MutableState<TabletScreen>,
    lastError: MutableState<String?>,
) {
    runCatching {
        val sess = readSessionState(session)
        val lv = readLiveState(live)
        // Save the running match first if both players are set and a score was recorded
        if (sess.isActive && sess.player1Id != null && sess.player2Id != null &&
            (lv.player1Score != 0 || lv.player2Score != 0)
        ) {
            LanApi.saveQuickMatch(
                url,
                sess.player1Id!!, sess.player2Id!!,
                lv.player1Score, lv.player2Score,
                lv.elapsedSeconds,
                null,
            )
        }
        // Matches are fetched before `clearSession` so the ending session's games can still be
        // read. The list is the block's result, which `onSuccess` receives.
        val matches = LanApi.fetchSessionMatches(url, "current")
        LanApi.clearSession(url)
        matches
    }.onSuccess { matches ->
        queue.clear()
        setSessionMatches(sessionMatches, matches)
        mergeCachedMatches(cachedMatches, matches)
        setStatus(status, "Session ended")
        setScreen(screen, TabletScreen.HOME)
        setLastError(lastError, null)
    }.onFailure { e ->
        setLastError(lastError, e.message ?: "Failed to finish session")
    }
}
