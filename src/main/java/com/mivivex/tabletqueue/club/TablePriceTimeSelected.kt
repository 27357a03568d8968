/*
 * Writes a picked time value to startState when slot is 0 and to endState for any other slot, then
 * sets timePickerState to null to close the picker.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

internal class TablePriceTimeSelected(
    private val slot: Int,
    private val startState: MutableIntState,
    private val endState: MutableIntState,
    private val timePickerState: MutableState<Int?>,
) : (Int) -> Unit {
    override fun invoke(it: Int) {
        if (slot == 0) {
            startState.intValue = it
        } else {
            endState.intValue = it
        }
        timePickerState.value = null
    }
}
