/*
 * Sets the given creating flag to true, exactly as SetCreatingTrue does.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.runtime.MutableState

internal class SetCreatingTrueSecond(
    private val creating: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        creating.value = true
    }
}
