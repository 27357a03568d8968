/*
 * Submits the entered password to the controller's unlock check and marks it invalid when the
 * check returns false.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.runtime.MutableState

internal class UnlockSubmitAction(
    private val controller: ClubController,
    private val password: MutableState<String>,
    private val invalid: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        if (!controller.unlockClub(password.value)) invalid.value = true
        // The field is cleared whether or not unlocking succeeded.
        password.value = ""
    }
}
