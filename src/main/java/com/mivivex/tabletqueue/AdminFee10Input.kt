/*
 * Stores typed fee text with non-digits dropped and only the first six digits kept, so "1a2,34567"
 * becomes "123456".
 */
package com.mivivex.tabletqueue

import androidx.compose.runtime.MutableState

private class AdminFee10Input(
    private val adminFee10Text: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(text: String) {
        adminFee10Text.value = text.filter(Char::isDigit).take(6)
    }
}
