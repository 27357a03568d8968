/*
 * Chooses what the match area shows: a prompt when no date is chosen, a message when the date has
 * no matches, and otherwise the match history table filling the space.
 */
package com.mivivex.tabletqueue

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp

@Composable
internal fun RecentGamesMatchContent(
    selectedDate: String?,
    filteredDateMatches: List<RemoteMatchHistory>,
    matchListH: Dp,
) {
    // The null date check comes first, so the empty-state message only appears once a date is
    // selected.
    when {
        selectedDate == null -> Text("Choose a date from the left panel.", color = LocalTabletColors.current.lightGray)
        filteredDateMatches.isEmpty() -> Text("No games found for this date.", color = LocalTabletColors.current.lightGray)
        else -> MatchHistoryTable(filteredDateMatches, Modifier.fillMaxSize(), matchListH)
    }
}
