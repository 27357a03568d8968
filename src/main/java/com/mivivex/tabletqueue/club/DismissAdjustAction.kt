/*
 * Clears the adjusting flag, then asks the controller to dismiss its message; the viewed game
 * stays set.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.runtime.MutableState

internal class DismissAdjustAction(
    private val controller: ClubController,
    private val adjusting: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        adjusting.value = false
        controller.dismissMessage()
    }
}
