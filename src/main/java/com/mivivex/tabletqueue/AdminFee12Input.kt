/*
 * Keeps only digits from typed fee text, at most six, and writes them to the fee state.
 */
package com.mivivex.tabletqueue

import androidx.compose.runtime.MutableState

private class AdminFee12Input(
    private val adminFee12Text: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(text: String) {
        adminFee12Text.value = text.filter(Char::isDigit).take(6)
    }
}
