/*
 * Callback that sets the shared creating flag to true when invoked.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.runtime.MutableState

internal class SetCreatingTrue(
    private val creating: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        creating.value = true
    }
}
