/*
 * Clears every player form field to its empty state: no player being edited, no stored image, a
 * blank name and image URI, and no picked image data.
 */
package com.mivivex.tabletqueue

import androidx.compose.runtime.MutableState

internal class ResetPlayerFormAction(
    private val editingPlayerId: MutableState<Long?>,
    private val editingPlayerStoredImageUri: MutableState<String?>,
    private val playerName: MutableState<String>,
    private val playerImageUri: MutableState<String>,
    private val playerImageBase64: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        editingPlayerId.value = null
        editingPlayerStoredImageUri.value = null
        playerName.value = ""
        playerImageUri.value = ""
        playerImageBase64.value = null
    }
}
