/*
 * Adds one full-width outlined item to a lazy list; tapping it sets the shared export flag to true
 * so whatever observes that state can respond.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Download
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

internal fun LazyListScope.adminReportsExportItem(
    metrics: ClubMetrics?,
    exportState: MutableState<Boolean>
) {
    item {
        OutlineButton(
            ct("Export selected report", "Exporter le rapport sélectionné"),
            onClick = remember { { exportState.value = true } },
            modifier = Modifier.fillMaxWidth(),
            // Exporting needs at least one game in the selected report
            enabled = metrics?.games?.isNotEmpty() == true,
            icon = Icons.Outlined.Download
        )
    }
}
