/*
 * Renders a panel with one block per table, showing the games played at that table, their average
 * elapsed time and the revenue they earned. Games are matched to a table by comparing tableId with
 * the table's id, so games with no matching table are not counted. Each game's revenue comes from
 * prefs.revenue; the values are summed and formatted with clubMoney. An empty table list shows a
 * placeholder line instead.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Divider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class AdminReportsTablesItem(
    private val tables: List<ClubTable>,
    private val metrics: ClubMetrics,
    private val prefs: ClubPreferences,
    private val isFrench: Boolean,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        Panel {
            PanelTitle(ct("Table performance", "Performance des tables"))
            tables.forEachIndexed { index, table ->
                val games = metrics.games.filter { it.tableId == table.id }
                // Dividers are drawn only between blocks, never above the first one.
                if (index > 0) {
                    Divider(color = line)
                }
                Text(table.name, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                Row(
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    MetricTile(
                        ct("Games", "Parties"),
                        games.size.toString(),
                        Modifier.weight(1f),
                    )
                    MetricTile(
                        ct("Average duration", "Durée moyenne"),
                        games.averageElapsed()?.let(::elapsed) ?: "—",
                        Modifier.weight(1f),
                    )
                }
                Row(
                    Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top,
                ) {
                    UiText(ct("Revenue", "Revenu"), color = muted)
                    UiText(
                        clubMoney(games.sumOf { prefs.revenue(it) }, isFrench),
                        color = burgundy,
                        fontWeight = FontWeight.Bold,
                    )
                }
            }
            // The loop draws nothing for an empty list, so this placeholder is then the only
            // content below the title.
            if (tables.isEmpty()) {
                UiText(ct("No tables yet", "Aucune table"), color = muted)
            }
        }
    }
}
