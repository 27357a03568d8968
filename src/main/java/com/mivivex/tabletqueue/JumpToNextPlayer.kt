/*
 * Every server and state call sits in one `runCatching`, so an exception at any step skips the
 * rest and only sets `lastError`. `status` changes only on full success.
 */
package com.mivivex.tabletqueue

import androidx.compose.runtime.MutableState

/**
 * Advances to the next queued player, keeping [stayingPlayerId], then refreshes the recent
 * and current-session match lists.
 */
internal suspend fun jumpToNextPlayer(
    url: String,
    stayingPlayerId: Long,
    live: MutableState<LiveState>,
    cachedMatches: MutableState<List<RemoteMatchHistory>>,
    selectedRecentDate: MutableState<String?>,
    recentDates: MutableState<List<String>>,
    dateMatches: MutableState<List<RemoteMatchHistory>>,
    sessionMatches: MutableState<List<RemoteMatchHistory>>,
    status: MutableState<String>,
    lastError: MutableState<String?>,
) {
    runCatching {
        val lv = readLiveState(live)
        // Pass the current scores and elapsed time along
        LanApi.advanceToNextQueuedPlayer(
            url, stayingPlayerId,
            lv.player1Score,
            lv.player2Score,
            lv.elapsedSeconds,
        )
        // Runs after the advance call so the recent lists reflect the server's state after it.
        refreshAllRecentMatches(cachedMatches, selectedRecentDate, recentDates, dateMatches, url)
        val matches = LanApi.fetchSessionMatches(url, "current")
        setSessionMatches(sessionMatches, matches)
        // An empty session list skips the merge, so the cache and date view keep what the refresh
        // above produced.
        if (matches.isNotEmpty()) {
            mergeCachedMatches(cachedMatches, matches)
            // Called after the merge so the selected date's view is rebuilt from a cache that
            // includes the session matches.
            applyRecentGamesFromCache(selectedRecentDate, cachedMatches, recentDates, dateMatches)
        }
    }.onSuccess {
        setStatus(status, "Jumped to next queued player")
        setLastError(lastError, null)
    }.onFailure { e ->
        setLastError(lastError, e.message ?: "Failed to jump to next player")
    }
}
