/*
 * Closes the table price date picker by setting its shared state back to null.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.runtime.MutableState

internal class TablePriceDatePickerDismiss(
    private val datePickerState: MutableState<Int?>,
) : () -> Unit {
    override fun invoke() {
        datePickerState.value = null
    }
}
