/*
 * Renders a panel that sets the selected period's revenue against the previous period's. It shows
 * a two-column chart, a line with revenue and game growth, and the previous period's date range.
 * All figures come from the given ClubMetrics. ClubPreferences supplies the zone used for the
 * dates, and isFrench is passed to the date formatting.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

internal class AdminReportsComparisonItem(
    private val metrics: ClubMetrics,
    private val prefs: ClubPreferences,
    private val isFrench: Boolean,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        Panel {
            PanelTitle(ct("Compared with previous period", "Comparaison avec la période précédente"))
            // The previous period is listed first, then the selected one. Each column gets a
            // numeric value and a label made by feeText, both from the same revenue figure.
            ClubColumnChart(
                listOf(
                    ReportColumn(
                        ct("Previous period", "Période précédente"),
                        metrics.previousRevenue.toDouble(),
                        ClubPreferences.feeText(metrics.previousRevenue),
                    ),
                    ReportColumn(
                        ct("Selected period", "Période sélectionnée"),
                        metrics.revenue.toDouble(),
                        ClubPreferences.feeText(metrics.revenue),
                    ),
                ),
                burgundy,
                LocalClubCurrency.current,
            )
            // Both growth figures share one line, joined by a middle dot, and are always drawn in
            // green whatever their value.
            UiText(
                "${metrics.revenueGrowth.percentage()} ${ct("revenue", "revenu")} · " +
                    "${metrics.gamesGrowth.percentage()} ${ct("games", "parties")}",
                color = green,
                fontWeight = FontWeight.SemiBold,
            )
            // Both ends of the previous window are formatted with prefs.zone and the isFrench
            // flag.
            UiText(
                "${ct("Previous period", "Période précédente")} · " +
                    "${shortDay(metrics.window.previousFrom, prefs.zone, isFrench)} → " +
                    shortDay(metrics.window.previousTo, prefs.zone, isFrench),
                color = muted,
                fontSize = 12.sp,
            )
        }
    }
}
