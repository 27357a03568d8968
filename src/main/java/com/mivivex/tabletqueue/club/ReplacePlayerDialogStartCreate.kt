/*
 * Enters creating mode by setting the creating flag to true, and clears any current controller
 * message.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.runtime.MutableState

internal class ReplacePlayerDialogStartCreate(
    private val c: ClubController,
    private val creating: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        creating.value = true
        c.dismissMessage()
    }
}
