/*
 * The dialog pieces are small classes that capture the state holders they need and are invoked
 * either as composables or, for the dismiss classes, as plain click callbacks. Confirm buttons
 * clear their pending-dialog holder first, so the dialog closes at once whatever happens next, and
 * then do the work on the given coroutine scope. Results are reported through the shared status
 * and lastError holders rather than through return values.
 */
package com.mivivex.tabletqueue

import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.layout.padding
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Pieces of the three root dialogs and the LAN badge drawn by TabletRootBoxContent.

internal class TabletRootAdminDialogButton(private val showAdminPasswordDialog: MutableState<Boolean>) {
    @Composable
    operator fun invoke() = TextButton(onClick = HideAdminPasswordDialog(showAdminPasswordDialog)) { Text("Cancel") }
}

@Composable
internal fun TabletRootAdminDialogTitle() = Text("Admin password")

internal class TabletRootAdminDialogField(private val adminPasswordInput: MutableState<String>) {
    // Masking changes only what is drawn; adminPasswordInput holds the typed text as entered.
    @Composable
    operator fun invoke() = OutlinedTextField(
        value = adminPasswordInput.value,
        onValueChange = { adminPasswordInput.value = it },
        label = { Text("Password") },
        singleLine = true,
        visualTransformation = PasswordVisualTransformation(),
    )
}

internal class TabletRootDeletePlayerDismiss(private val pendingPlayerDelete: MutableState<RemotePlayer?>) : () -> Unit {
    override fun invoke() {
        pendingPlayerDelete.value = null
    }
}

internal class TabletRootDeletePlayerConfirm(
    private val scope: CoroutineScope,
    private val server: MutableState<DiscoveredServer?>,
    private val pendingPlayerDelete: MutableState<RemotePlayer?>,
    private val player: RemotePlayer,
    private val editingPlayerId: MutableState<Long?>,
    private val editingPlayerStoredImageUri: MutableState<String?>,
    private val playerName: MutableState<String>,
    private val playerImageUri: MutableState<String>,
    private val playerImageBase64: MutableState<String?>,
    private val status: MutableState<String>,
    private val lastError: MutableState<String?>,
) {
    @Composable
    operator fun invoke() = TextButton(onClick = {
        pendingPlayerDelete.value = null
        val url = baseUrl(server)
        if (url != null) scope.launch {
            // When no server address is known, the request is skipped and no message is shown,
            // although the dialog has already closed.
            runCatching { LanApi.deletePlayer(url, player.id) }
                .onSuccess {
                    // A form still editing the deleted player is cleared.
                    if (editingPlayerId.value == player.id) {
                        // The form is reset only when it is editing the deleted player; a form
                        // editing any other player is left alone.
                        ResetPlayerFormAction(editingPlayerId, editingPlayerStoredImageUri, playerName, playerImageUri, playerImageBase64)()
                    }
                    // The player list is not changed here; the next poll in TabletApp fetches the
                    // updated list.
                    status.value = "Player deleted"
                    // A successful delete clears any earlier error message.
                    lastError.value = null
                }
                .onFailure { lastError.value = it.message ?: "Failed to delete player" }
        }
    }) { Text("Delete") }
}

internal class TabletRootDeletePlayerCancel(private val pendingPlayerDelete: MutableState<RemotePlayer?>) {
    @Composable
    operator fun invoke() = TextButton(onClick = TabletRootDeletePlayerDismiss(pendingPlayerDelete)) { Text("Cancel") }
}

@Composable
internal fun TabletRootDeletePlayerTitle() = Text("Delete player")

internal class TabletRootDeletePlayerText(private val player: RemotePlayer) {
    @Composable
    operator fun invoke() = Text("Delete ${player.name}?")
}

internal class TabletRootQueueRemoveDismiss(private val pendingQueueRemovalIndex: MutableState<Int?>) : () -> Unit {
    override fun invoke() {
        pendingQueueRemovalIndex.value = null
    }
}

internal class TabletRootQueueRemoveConfirm(
    private val index: Int,
    private val queue: SnapshotStateList<Long>,
    private val scope: CoroutineScope,
    private val server: MutableState<DiscoveredServer?>,
    private val session: MutableState<SessionState>,
    private val status: MutableState<String>,
    private val lastError: MutableState<String?>,
    private val pendingQueueRemovalIndex: MutableState<Int?>,
) {
    @Composable
    operator fun invoke() = TextButton(onClick = {
        pendingQueueRemovalIndex.value = null
        if (index in queue.indices) {
            // The entry is removed locally first, and then the edited list is passed to syncQueue.
            queue.removeAt(index)
            syncQueue(scope, server, queue, session, status, lastError)
        }
    }) { Text("Remove") }
}

internal class TabletRootQueueRemoveCancel(private val pendingQueueRemovalIndex: MutableState<Int?>) {
    @Composable
    operator fun invoke() = TextButton(onClick = TabletRootQueueRemoveDismiss(pendingQueueRemovalIndex)) { Text("Cancel") }
}

@Composable
internal fun TabletRootQueueRemoveTitle() = Text("Remove from queue")

/**
 * The caller supplies the player's display name.
 */
internal class TabletRootQueueRemoveText(private val name: String) {
    @Composable
    operator fun invoke() = Text("Remove $name from the queue?")
}

/**
 * The badge only displays a value; the connected flag is read once from the constructor argument.
 */
internal class TabletRootLanBadge(private val connected: Boolean) {
    @Composable
    operator fun invoke() = Text(
        if (connected) "LAN connected" else "LAN offline",
        modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp),
        color = if (connected) LocalTabletColors.current.successGreen else LocalTabletColors.current.errorRed,
    )
}
