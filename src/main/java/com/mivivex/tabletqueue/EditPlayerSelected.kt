/*
 * Loads a chosen player into the edit form, keeping the id, name and stored image URI, and fills
 * the editable URI field with a converted form of it.
 */
package com.mivivex.tabletqueue

import androidx.compose.runtime.MutableState

private class EditPlayerSelected(
    private val editingPlayerId: MutableState<Long?>,
    private val playerName: MutableState<String>,
    private val editingPlayerStoredImageUri: MutableState<String?>,
    private val playerImageUri: MutableState<String>,
    private val playerImageBase64: MutableState<String?>,
) : (RemotePlayer) -> Unit {
    override fun invoke(player: RemotePlayer) {
        editingPlayerId.value = player.id
        playerName.value = player.name
        editingPlayerStoredImageUri.value = player.imageUri
        playerImageUri.value = player.imageUri.toEditableAvatarUri()
        // Cleared so an encoded image pending from earlier editing is not kept for this player.
        playerImageBase64.value = null
    }
}
