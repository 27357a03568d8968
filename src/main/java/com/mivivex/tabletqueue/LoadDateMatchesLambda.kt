/*
 * Click handler that loads the matches for one recent-games date by passing the date and the
 * shared screen, cache and error state to loadDateMatches.
 */
package com.mivivex.tabletqueue

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

private class LoadDateMatchesLambda (
    private val scope: CoroutineScope,
    private val serverState: MutableState<DiscoveredServer?>,
    private val cachedMatchesState: MutableState<List<RemoteMatchHistory>>,
    private val dateMatchesState: MutableState<List<RemoteMatchHistory>>,
    private val selectedRecentDateState: MutableState<String?>,
    private val screenState: MutableState<TabletScreen>,
    private val lastErrorState: MutableState<String?>
) : (String?) -> Unit {
    override operator fun invoke(date: String?) {
        // A null date returns at once, so loadDateMatches only ever receives a non-null date.
        if (date == null) return
        loadDateMatches(
            scope,
            serverState,
            cachedMatchesState,
            dateMatchesState,
            selectedRecentDateState,
            screenState,
            lastErrorState,
            date,
            true
        )
    }

}
