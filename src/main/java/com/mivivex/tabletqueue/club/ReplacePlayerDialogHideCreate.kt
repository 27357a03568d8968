/*
 * Sets the creating flag back to false without touching the selected player.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.runtime.MutableState

internal class ReplacePlayerDialogHideCreate(
    private val creating: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        creating.value = false
    }
}
