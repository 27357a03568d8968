/*
 * Lays out the filter controls for recent games: a date picker, a table-size filter and a
 * full-width refresh button, with 10 dp spacers between them. The class only holds the current
 * selections and their callbacks. Invoking it emits the controls into the caller's layout, which
 * decides how they are arranged.
 */
package com.mivivex.tabletqueue

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.History
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

private class RecentGamesFilters(
    private val dates: List<String>,
    private val selectedDate: String,
    private val onSelectDate: (String) -> Unit,
    private val selectedTableSize: String,
    private val onSelectTableSize: (String) -> Unit,
    private val onRefreshDates: () -> Unit,
) {
    @Composable
    operator fun invoke() {
        // The picker receives every available date plus the selected one, and reports a new choice
        // through onSelectDate.
        DatePickerField("Date", dates, selectedDate, onSelectDate)
        Spacer(Modifier.height(10.dp))
        TableSizeFilterField(selectedTableSize, onSelectTableSize)
        Spacer(Modifier.height(10.dp))
        MiviVexOutlinedButton("Refresh", onRefreshDates, Modifier.fillMaxWidth(), icon = Icons.Default.History)
    }
}
