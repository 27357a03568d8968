/*
 * Stores the typed player image URI unchanged, with no trimming or validation.
 */
package com.mivivex.tabletqueue

import androidx.compose.runtime.MutableState

private class PlayerImageUriInput(
    private val playerImageUri: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(uri: String) {
        playerImageUri.value = uri
    }
}
