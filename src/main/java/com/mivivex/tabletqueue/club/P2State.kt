/*
 * Factory that creates a new Compose Long state starting at 0, without boxing the value.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.mutableLongStateOf

private object P2State : () -> MutableLongState {
    override fun invoke(): MutableLongState = mutableLongStateOf(0L)
}
