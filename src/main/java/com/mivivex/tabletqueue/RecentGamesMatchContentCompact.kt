/*
 * Compact version of the match area with the same three states, but the prompt points above and
 * the table only fills the width, with matchListHCompact passed for its height.
 */
package com.mivivex.tabletqueue

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp

// ── Compact layout pieces ─────────────────────────────────────────────────────

@Composable
internal fun RecentGamesMatchContentCompact(
    selectedDate: String?,
    filteredDateMatches: List<RemoteMatchHistory>,
    matchListHCompact: Dp,
) {
    // Branch order matters: a null date shows the prompt even when the match list is empty.
    when {
        selectedDate == null -> Text("Choose a date above.", color = LocalTabletColors.current.lightGray)
        filteredDateMatches.isEmpty() -> Text("No games found for this date.", color = LocalTabletColors.current.lightGray)
        else -> MatchHistoryTable(filteredDateMatches, Modifier.fillMaxWidth(), matchListHCompact)
    }
}
