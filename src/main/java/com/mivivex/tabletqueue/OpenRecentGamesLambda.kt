/*
 * Wraps openRecentGames as a no-argument handler that holds the coroutine scope and every piece of
 * recent-games state the routine needs, so the routine can run from a click. EndSessionClickLambda
 * calls openRecentGames directly with the same states in the same order after a session ends.
 */
package com.mivivex.tabletqueue

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

private class OpenRecentGamesLambda (
    private val scope: CoroutineScope,
    private val screenState: MutableState<TabletScreen>,
    private val serverState: MutableState<DiscoveredServer?>,
    private val selectedRecentDateState: MutableState<String?>,
    private val cachedMatchesState: MutableState<List<RemoteMatchHistory>>,
    private val recentDatesState: MutableState<List<String>>,
    private val dateMatchesState: MutableState<List<RemoteMatchHistory>>,
    private val lastErrorState: MutableState<String?>
) : () -> Unit {
    override operator fun invoke() {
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
    }

}
