/*
 * Supplies the Cancel and Disconnect buttons of a disconnect confirmation, sharing the dialog
 * flag, typed password and connection form fields with its caller. Disconnect passes the password
 * to ClubController.disconnectWebsite with a callback that closes the dialog and resets the form.
 * That reset happens only when the controller calls the callback.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

internal class DisconnectButtons(
    private val working: Boolean,
    private val showDisconnect: MutableState<Boolean>,
    private val accountPassword: MutableState<String>,
    private val controller: ClubController,
    private val saved: MutableState<WebSharingConfig>,
    private val identifier: MutableState<String>,
    private val code: MutableState<String>,
    private val reconnect: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(scope: RowScope) {
        val invoke: @Composable RowScope.() -> Unit =
            {
                OutlineButton(
                    "Cancel",
                    remember {
                        {
                            showDisconnect.value = false
                            accountPassword.value = ""
                        }
                    },
                    enabled = !working,
                    modifier = Modifier.weight(1f),
                )
                PrimaryButton(
                    "Disconnect",
                    {
                        // The password is copied out before the state is cleared, so the field
                        // empties at once and this button turns disabled, because its text is now
                        // blank.
                        val password = accountPassword.value
                        accountPassword.value = ""
                        controller.disconnectWebsite(password) {
                            showDisconnect.value = false
                            // The saved config is reread from the controller's webSharing after
                            // the disconnect, not edited here.
                            saved.value = controller.webSharing.config()
                            identifier.value = ""
                            code.value = ""
                            reconnect.value = false
                        }
                    },
                    enabled = !working && accountPassword.value.isNotBlank(),
                    modifier = Modifier.weight(1f),
                )
            }
        invoke(scope)
    }
}
