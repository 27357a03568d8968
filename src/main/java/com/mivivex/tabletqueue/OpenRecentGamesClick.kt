/*
 * Click handler that forwards scope, screen, server, the recent-games date and match states and
 * lastError to openRecentGames in constructor order. It wraps that call as a () -> Unit for use as
 * an onClick callback.
 */
package com.mivivex.tabletqueue

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope

private class OpenRecentGamesClick(
    private val scope: CoroutineScope,
    private val screen: MutableState<TabletScreen>,
    private val server: MutableState<DiscoveredServer?>,
    private val selectedRecentDate: MutableState<String?>,
    private val cachedMatches: MutableState<List<RemoteMatchHistory>>,
    private val recentDates: MutableState<List<String>>,
    private val dateMatches: MutableState<List<RemoteMatchHistory>>,
    private val lastError: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        openRecentGames(
            scope,
            screen,
            server,
            selectedRecentDate,
            cachedMatches,
            recentDates,
            dateMatches,
            lastError
        )
    }
}
