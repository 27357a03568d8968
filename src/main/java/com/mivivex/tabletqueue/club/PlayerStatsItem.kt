/*
 * Wraps the player statistics panel in a Panel as one lazy-list row, passing along the caller's
 * shared filter state.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun LazyItemScope.PlayerStatsItem(
    club: ClubSnapshot,
    tableFilter: MutableState<String?>,
    stats: PlayerStats,
) {
    Panel {
        PlayerStatsPanel(club, tableFilter, stats)
    }
}
