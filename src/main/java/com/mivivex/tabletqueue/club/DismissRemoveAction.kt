/*
 * Clears the removing flag, then asks the controller to dismiss its message; the viewed game stays
 * set.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.runtime.MutableState

internal class DismissRemoveAction(
    private val controller: ClubController,
    private val removing: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        removing.value = false
        controller.dismissMessage()
    }
}
