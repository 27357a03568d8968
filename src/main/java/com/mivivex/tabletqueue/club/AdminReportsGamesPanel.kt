/*
 * Draws a column chart of completed games, one column per table in list order, each as tall as the
 * number of metric games whose tableId equals that table's id.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

internal class AdminReportsGamesPanel(
    private val tables: List<ClubTable>,
    private val metrics: ClubMetrics,
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        PanelTitle(ct("Completed games by table", "Parties terminées par table"))
        // A table with no matching games still gets a column, with height 0.0 and label "0".
        ClubColumnChart(
            columns = tables.map { table ->
                val count = metrics.games.count { it.tableId == table.id }
                // The count becomes a Double for ReportColumn, and its label is the plain number.
                ReportColumn(table.name, count.toDouble(), count.toString())
            },
            accent = green,
            yLabel = ct("Games", "Parties"),
        )
    }
}
