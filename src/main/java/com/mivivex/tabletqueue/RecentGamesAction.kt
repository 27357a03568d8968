/*
 * Adapts openRecentGames to a no-argument callback. It captures the coroutine scope and the
 * screen, server, date, match-list and error states when it is constructed.
 */
package com.mivivex.tabletqueue

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal class RecentGamesAction(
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
        // Named arguments keep the several same-typed states, such as cachedMatches and
        // dateMatches, from being passed in the wrong positions.
        openRecentGames(
            scope = scope,
            screen = screen,
            server = server,
            selectedRecentDate = selectedRecentDate,
            cachedMatches = cachedMatches,
            recentDates = recentDates,
            dateMatches = dateMatches,
            lastError = lastError
        )
    }
}
