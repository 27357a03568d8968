/*
 * Stores the typed player name.
 */
package com.mivivex.tabletqueue

import androidx.compose.runtime.MutableState

private class PlayerNameInput(
    private val playerName: MutableState<String>,
    private val lastError: MutableState<String?>,
) : (String) -> Unit {
    override fun invoke(name: String) {
        playerName.value = name
        // Only this exact duplicate-name message is cleared by typing, and other errors stay
        // visible.
        if (lastError.value == "Duplicated player name") {
            lastError.value = null
        }
    }
}
