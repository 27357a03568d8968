/*
 * Raises the shared periodPicker flag to true; this class never lowers it.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.runtime.MutableState

private class PeriodPickerOpener(
    private val periodPicker: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        periodPicker.value = true
    }
}
