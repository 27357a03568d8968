/*
 * Resets the sent and confirm flags to false, then asks the controller to dismiss its message.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.runtime.MutableState

internal class ReplacePlayerDialogCancel(private val c: ClubController, private val sent: MutableState<Boolean>, private val confirm: MutableState<Boolean>) : () -> Unit {
    override fun invoke() { sent.value = false; confirm.value = false; c.dismissMessage() }
}
