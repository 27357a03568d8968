/*
 * Click callback that collapses the sets dropdown by setting setsExpanded to false.
 */
package com.mivivex.tabletqueue

import androidx.compose.runtime.MutableState

internal class CloseSetsMenu(private val setsExpanded: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        setsExpanded.value = false
    }
}
