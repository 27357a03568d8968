/*
 * Shows a titled and subtitled column chart of revenue per table, in list order, where each
 * table's total sums what the preferences assign to each game played there.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

internal class AdminReportsRevenuePanel(
    private val tables: List<ClubTable>,
    private val metrics: ClubMetrics,
    private val prefs: ClubPreferences,
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        PanelTitle(ct("Revenue by table", "Revenu par table"))
        UiText(
            ct("Compare the tables in this period", "Comparez les tables sur cette période"),
            color = muted,
            fontSize = 13.sp,
        )
        ClubColumnChart(
            columns = tables.map { table ->
                val games = metrics.games.filter { it.tableId == table.id }
                // Each game's amount comes from prefs.revenue, and a table with no games sums to
                // zero.
                val amount = games.sumOf { prefs.revenue(it) }
                // Height and label share one amount, so games worth 20 and 30 give a height of
                // 50.0 and a label formatted by feeText.
                ReportColumn(table.name, amount.toDouble(), ClubPreferences.feeText(amount))
            },
            accent = burgundy,
            yLabel = ctCurrency("MAD", "MAD"),
        )
    }
}
