/*
 * Lazy-list item that wraps the revenue-by-table panel in a Panel, handing it the tables, metrics
 * and preferences unchanged.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class AdminReportsRevenueItem(
    private val tables: List<ClubTable>,
    private val metrics: ClubMetrics,
    private val prefs: ClubPreferences,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        Panel { AdminReportsRevenuePanel(tables, metrics, prefs)(this) }
    }
}
