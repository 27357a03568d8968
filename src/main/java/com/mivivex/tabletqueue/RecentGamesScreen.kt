/*
 * Recent games view, showing the current session's games and then date and table-size controls
 * with the chosen day's games. The table-size filter is applied here only to dateMatches, and
 * recentMatches is shown unfiltered. At 700dp or wider, the controls sit in a 280dp column beside
 * the day list. On narrower screens they stack above the compact list.
 */
package com.mivivex.tabletqueue

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

@Composable
internal fun RecentGamesScreen(
    modifier: Modifier,
    recentMatches: List<RemoteMatchHistory>,
    selectedRecentDate: String?,
    selectedTableSizeFilter: String,
    availableRecentDates: List<String>,
    dateMatches: List<RemoteMatchHistory>,
    onSelectedRecentDateChange: (String) -> Unit,
    onSelectedTableSizeFilterChange: (String) -> Unit,
    onSyncHistory: () -> Unit,
) {
    // "all" keeps every match. Any other value must equal tableSize exactly.
    val filteredDateMatches = dateMatches.filter { selectedTableSizeFilter == "all" || it.tableSize == selectedTableSizeFilter }
    BoxWithConstraints(modifier = modifier) {
        val wide = maxWidth >= 700.dp
        Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
            // The games of the running session, above the chosen day's.
            if (recentMatches.isNotEmpty()) {
                Text(tt("This session", "Cette session"), color = LocalTabletColors.current.gold, fontWeight = FontWeight.SemiBold)
                MatchHistoryTable(recentMatches, Modifier.fillMaxWidth(), 120.dp)
            }
            // Both layouts get the same controls and the same filtered list; only the arrangement
            // and list height differ.
            if (wide) {
                Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    Column(Modifier.width(280.dp)) {
                        RecentGamesControls(availableRecentDates, selectedRecentDate, onSelectedRecentDateChange, selectedTableSizeFilter, onSelectedTableSizeFilterChange, onSyncHistory)
                    }
                    Column(Modifier.weight(1f)) { RecentGamesMatchContent(selectedRecentDate, filteredDateMatches, 400.dp) }
                }
            } else {
                RecentGamesControls(availableRecentDates, selectedRecentDate, onSelectedRecentDateChange, selectedTableSizeFilter, onSelectedTableSizeFilterChange, onSyncHistory)
                RecentGamesMatchContentCompact(selectedRecentDate, filteredDateMatches, 320.dp)
            }
        }
    }
}
