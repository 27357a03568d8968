/*
 * Keeps at most 254 characters of each edit (a 300-character paste stores 254) and clears any
 * input error.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.runtime.MutableState

private class IdentifierChange(
    private val identifier: MutableState<String>,
    private val inputError: MutableState<String?>,
) : Function1<String, Unit> {
    override fun invoke(text: String) {
        identifier.value = text.take(254)
        inputError.value = null
    }
}
