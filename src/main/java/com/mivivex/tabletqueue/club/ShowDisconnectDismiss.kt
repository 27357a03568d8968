/*
 * Closes the disconnect dialog and empties the typed account password, so no password stays in
 * state after dismissal.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.runtime.MutableState

private class ShowDisconnectDismiss(
    private val showDisconnect: MutableState<Boolean>,
    private val accountPassword: MutableState<String>,
) : Function0<Unit> {
    override fun invoke() {
        showDisconnect.value = false
        accountPassword.value = ""
    }
}
