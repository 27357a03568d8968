package com.mivivex.tabletqueue.club

import androidx.compose.runtime.MutableState

internal class PasswordChangedAction(
    private val password: MutableState<String>,
    private val invalid: MutableState<Boolean>
) : (String) -> Unit {
    override fun invoke(it: String) {
        password.value = it
        // Any edit clears the invalid flag so an old error stops showing.
        invalid.value = false
    }
}
