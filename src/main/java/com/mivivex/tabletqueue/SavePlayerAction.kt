/*
 * Checks the player form and sends it to the LAN server as a create or an update, depending on
 * whether a player id is being edited. The name is trimmed and checked against the loaded player
 * list before any coroutine starts. The network call, the form reset and failure reporting all
 * happen inside the launched coroutine. Both validation errors and request failures are written to
 * the shared lastError state.
 */
package com.mivivex.tabletqueue

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class SavePlayerAction(
    private val scope: CoroutineScope,
    private val server: MutableState<DiscoveredServer?>,
    private val playerName: MutableState<String>,
    private val lastError: MutableState<String?>,
    private val players: MutableState<List<RemotePlayer>>,
    private val editingPlayerId: MutableState<Long?>,
    private val playerImageUri: MutableState<String>,
    private val playerImageBase64: MutableState<String?>,
    private val editingPlayerStoredImageUri: MutableState<String?>,
    private val status: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        // When baseUrl() yields null the save stops silently and sets no error.
        val baseUrl = server.baseUrl() ?: return
        val name = playerName.value.trim()
        if (name.isBlank()) {
            lastError.value = "Player name is required"
            return
        }

        // Names are compared trimmed and case-insensitively, and the player being edited is left
        // out of the check so it can keep its own name. For example, renaming player 5 from "Ana"
        // to "ana " passes, while a new player named "ANA" is rejected.
        val duplicated = players.value.any { player ->
            val isSamePlayerBeingEdited = editingPlayerId.value?.let { editingId -> player.id == editingId } == true
            !isSamePlayerBeingEdited && player.name.trim().equals(name, ignoreCase = true)
        }
        if (duplicated) {
            lastError.value = "Duplicated player name"
            return
        }

        scope.launch {
            runCatching {
                val enteredImageUri = playerImageUri.value.trim().ifBlank { null }
                // Without a new URI or picture, an edited player keeps its stored image.
                val imageUriForRequest = if (playerImageBase64.value == null) {
                    enteredImageUri
                        ?: if (editingPlayerId.value != null) editingPlayerStoredImageUri.value else null
                } else {
                    // When picture data is present, only a typed URI is sent, and the stored URI
                    // is not carried over.
                    enteredImageUri
                }

                // editingPlayerId is read again inside the coroutine, so the choice between create
                // and update follows its value when the coroutine runs.
                if (editingPlayerId.value == null) {
                    LanApi.createPlayer(
                        baseUrl = baseUrl,
                        name = name,
                        imageUri = imageUriForRequest,
                        imageBase64 = playerImageBase64.value
                    )
                    status.value = "Player created"
                } else {
                    LanApi.updatePlayer(
                        baseUrl = baseUrl,
                        id = editingPlayerId.value!!,
                        name = name,
                        imageUri = imageUriForRequest,
                        imageBase64 = playerImageBase64.value
                    )
                    status.value = "Player updated"
                }

                // These fields are cleared only when the request returns without throwing. On
                // failure the entered values stay in the form and only lastError changes.
                editingPlayerId.value = null
                editingPlayerStoredImageUri.value = null
                playerName.value = ""
                playerImageUri.value = ""
                playerImageBase64.value = null
                lastError.value = null
            }.onFailure { throwable ->
                lastError.value = throwable.message ?: "Failed to save player"
            }
        }
    }
}
