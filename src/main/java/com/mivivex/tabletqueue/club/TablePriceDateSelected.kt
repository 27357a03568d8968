/*
 * Stores a picked date string in the from field when slot is 0 and in the to field for any other
 * slot, then sets the picker state to null to close it.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.runtime.MutableState

internal class TablePriceDateSelected(
    private val slot: Int,
    private val fromState: MutableState<String>,
    private val toState: MutableState<String>,
    private val datePickerState: MutableState<Int?>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        if (slot ==
            0
        ) {
            fromState.value = it
        } else {
            toState.value = it
        }
        datePickerState.value = null
    }
}
