/*
 * Click callback that opens the sets dropdown by setting setsExpanded to true.
 */
package com.mivivex.tabletqueue

import androidx.compose.runtime.MutableState

internal class OpenSetsMenu(private val setsExpanded: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        setsExpanded.value = true
    }
}
