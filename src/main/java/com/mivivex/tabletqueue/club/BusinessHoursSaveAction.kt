/*
 * Action that passes the start and end values held by the two int states to onSave, read when
 * invoked.
 */
package com.mivivex.tabletqueue.club

internal class BusinessHoursSaveAction(private val onSave: (Int, Int) -> Unit, private val startState: androidx.compose.runtime.MutableIntState, private val endState: androidx.compose.runtime.MutableIntState) : () -> Unit {
    override fun invoke() {
        onSave(startState.intValue, endState.intValue)
    }

}
