/*
 * Menu click handler that reports the chosen sets option through onSetsTotal, then closes the sets
 * dropdown by clearing setsExpanded.
 */
package com.mivivex.tabletqueue

import androidx.compose.runtime.MutableState

private class SelectSetsTotalAction(
    private val onSetsTotal: (Int) -> Unit,
    private val option: Int,
    private val setsExpanded: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        onSetsTotal(option)
        setsExpanded.value = false
    }
}
