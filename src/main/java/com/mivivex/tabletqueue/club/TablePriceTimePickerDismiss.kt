/*
 * Closes the table price time picker by setting its shared state back to null.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.runtime.MutableState

internal class TablePriceTimePickerDismiss(
    private val timePickerState: MutableState<Int?>,
) : () -> Unit {
    override fun invoke() {
        timePickerState.value = null
    }
}
