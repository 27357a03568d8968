/*
 * Lazy-list item that places the games-by-table panel inside a Panel, passing the table list and
 * metrics straight through.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class AdminReportsGamesItem(
    private val tables: List<ClubTable>,
    private val metrics: ClubMetrics,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        Panel { AdminReportsGamesPanel(tables, metrics)(this) }
    }
}
