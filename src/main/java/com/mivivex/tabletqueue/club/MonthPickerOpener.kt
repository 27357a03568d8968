/*
 * Sets the shared monthPicker flag to true whenever it is invoked.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.runtime.MutableState

private class MonthPickerOpener(
    private val monthPicker: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        monthPicker.value = true
    }
}
