/*
 * Emits a date picker, a table-size filter and a full-width refresh button with 10dp spacers
 * between them. It adds them straight into the caller's layout, so the height spacers only
 * separate them inside a vertical container such as a Column.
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

@Composable
internal fun RecentGamesControls(
    dates: List<String>,
    selectedDate: String?,
    onSelectDate: (String) -> Unit,
    selectedTableSize: String?,
    onSelectTableSize: (String) -> Unit,
    onRefreshDates: () -> Unit,
) {
    // Selection is hoisted: the picker shows selectedDate and reports picks through onSelectDate,
    // so the caller owns the state.
    DatePickerField(
        label = "Date",
        values = dates,
        selected = selectedDate,
        onSelect = onSelectDate,
    )

    Spacer(Modifier.height(10.dp))

    TableSizeFilterField(
        selected = selectedTableSize,
        onSelect = onSelectTableSize,
    )

    Spacer(Modifier.height(10.dp))

    // This button only calls onRefreshDates, and reloading the date list is up to the caller.
    MiviVexOutlinedButton(
        text = "Refresh",
        onClick = onRefreshDates,
        modifier = Modifier.fillMaxWidth(),
        icon = Icons.Default.History,
    )
}
