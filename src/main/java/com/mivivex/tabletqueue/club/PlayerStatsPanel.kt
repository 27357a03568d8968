/*
 * Shows a player's statistics as a title, a table filter bound to shared state, four equal-width
 * stat tiles and a footnote with the draw count.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun ColumnScope.PlayerStatsPanel(
    club: ClubSnapshot,
    tableFilter: MutableState<String?>,
    stats: PlayerStats,
) {
    PanelTitle("Player statistics")
    // Reads the filter from the shared state and writes each new choice back, so whoever owns
    // tableFilter sees the selection.
    TableFilter(club, tableFilter.value, { tableFilter.value = it })
    Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
        // The order of the label-value pairs fixes the tile order, and each Surface gets
        // weight(1f), so the four tiles share the row's width equally.
        listOf(
            "Played" to stats.played,
            "Wins" to stats.wins,
            "Losses" to stats.losses,
            "Max break" to stats.maxBreak,
        ).forEach { (label, value) ->
            Surface(Modifier.weight(1f), RoundedCornerShape(10.dp), paper) {
                // One stat tile: value above its label
                Column {
                    UiText(value.toString())
                    UiText(label, color = muted, fontSize = 12.sp)
                }
            }
        }
    }
    // Draws appear only in this footnote, not as a fifth tile.
    UiText(
        "Draws: ${stats.draws} · Completed synchronized games only",
        color = muted,
        fontSize = 12.sp,
    )
}
