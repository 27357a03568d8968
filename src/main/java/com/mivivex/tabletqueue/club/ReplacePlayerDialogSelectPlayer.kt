/*
 * Records a given player number as the selection and sets the creating flag back to false, so
 * creation mode ends in the same step.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState

internal class ReplacePlayerDialogSelectPlayer(
    private val selected: MutableLongState,
    private val creating: MutableState<Boolean>,
) : (Long) -> Unit {
    override fun invoke(number: Long) {
        selected.longValue = number
        creating.value = false
    }
}
