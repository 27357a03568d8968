/*
 * Shows a single outlined refresh button with a tt label (English or French) and passes
 * onRefreshDates to it as the button's action.
 */
package com.mivivex.tabletqueue

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.History
import androidx.compose.runtime.Composable

// Header action of the recent games page.
private class RecentGamesRefreshAction(
    private val onRefreshDates: () -> Unit,
) {
    @Composable
    operator fun invoke(scope: RowScope) {
        MiviVexOutlinedButton(tt("Refresh", "Actualiser"), onRefreshDates, icon = Icons.Default.History)
    }
}
