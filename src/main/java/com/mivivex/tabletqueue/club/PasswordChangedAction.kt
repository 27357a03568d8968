/*
 * Text-change handler that stores the typed password and clears the invalid flag, so any edit
 * resets a failed attempt's invalid state.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.runtime.MutableState

internal class PasswordChangedAction(
    private val password: MutableState<String>,
    private val invalid: MutableState<Boolean>
) : (String) -> Unit {
    override fun invoke(text: String) {
        password.value = text
        invalid.value = false
    }
}
