/*
 * Renders the password step inside a column: a notice, a masked password field bound to the shared
 * accountPassword state, and an optional message. Each keystroke writes through that state. Any
 * message and tone that surrounding code supplies through LocalFormMessage and LocalMessageTone
 * appear beneath the field, and nothing is drawn there when the message is null.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation

internal class AccountPasswordField(
    private val accountPassword: MutableState<String>,
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        val invoke: @Composable ColumnScope.() -> Unit = {
            Notice("Enter the connected account’s website password. Internet is required. Your local players, tables, TV pairing and history are kept.")
            val password = accountPassword.value
            FormField(
                "Account password",
                password,
                remember {
                    {
                        // Text past 128 characters is dropped, so pasting 200 characters stores
                        // only the first 128.
                        accountPassword.value = it.take(128)
                    }
                },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                visualTransformation = PasswordVisualTransformation(),
            )
            LocalFormMessage.current?.let { message ->
                Notice(message, LocalMessageTone.current)
            }
        }
        invoke(scope)
    }
}
