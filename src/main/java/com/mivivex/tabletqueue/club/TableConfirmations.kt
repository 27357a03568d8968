/*
 * Builds confirmation dialogs for table actions on one shared dialog shell. The private composable
 * lays out an icon, a title, a body from the caller and a cancel/confirm button row. The two
 * public wrappers fill that shell with bilingual text from ct. The busy flag guards every way of
 * dismissing the dialog (back press, dismiss request, outside tap, cancel button) and also
 * disables confirm. The dialog keeps no state of its own: callers own enabled, busy and any
 * message, and learn of user choices only through onDismiss and onConfirm.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.PersonRemove
import androidx.compose.material.icons.outlined.StopCircle
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

/**
 * enabled gates only the confirm button, while busy blocks both buttons and all dismissal.
 * removalActions switches the icon tint and the confirm colour from burgundy to
 * MiviVexTokens.error.
 */
@Composable
private fun SmallTableConfirmation(
    title: String,
    icon: ImageVector,
    confirm: String,
    cancel: String,
    enabled: Boolean,
    busy: Boolean = false,
    onDismiss: () -> Unit,
    onConfirm: () -> Unit,
    removalActions: Boolean = false,
    body: @Composable ColumnScope.() -> Unit
) {
    // usePlatformDefaultWidth = false lets the content span the window, so the outer box can catch
    // taps around the card. Back press is turned off while busy, and onDismissRequest checks busy
    // again.
    Dialog(
        onDismissRequest = { if (!busy) onDismiss() },
        properties = DialogProperties(
            dismissOnBackPress = !busy,
            usePlatformDefaultWidth = false
        )
    ) {
        // propagateMinConstraints = false stops the fillMaxSize minimum from stretching the
        // Surface, so the card wraps its content and stays centred. Taps inside the 24dp margin
        // also count as outside taps.
        BoxWithConstraints(
            modifier = Modifier
                .fillMaxSize()
                // Tapping outside the card dismisses the dialog unless an action is running.
                .pointerInput(busy, onDismiss) {
                    // Keying pointerInput on busy and onDismiss restarts this detector whenever
                    // either one changes. With a constant key, the closure would keep the busy
                    // value from the first composition and could dismiss while an action is
                    // running.
                    detectTapGestures { if (!busy) onDismiss() }
                }
                .padding(24.dp),
            contentAlignment = Alignment.Center,
            propagateMinConstraints = false
        ) {
            Surface(
                // Taps on the card itself must not reach the outer dismiss handler.
                modifier = Modifier.pointerInput(Unit) { detectTapGestures { } }
            ) {
                Column(
                    modifier = Modifier.padding(24.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    Icon(
                        icon,
                        contentDescription = null,
                        tint = if (removalActions) MiviVexTokens.error else burgundy
                    )
                    UiText(title, fontWeight = FontWeight.Bold)
                    body()
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(12.dp, Alignment.End)
                    ) {
                        // Cancel calls onDismiss directly, so its only guard is enabled = !busy.
                        OutlinedButton(onClick = onDismiss, enabled = !busy) {
                            UiText(cancel)
                        }
                        // Both conditions must hold. For example, enabled = true with busy = true
                        // still leaves confirm disabled.
                        Button(
                            onClick = onConfirm,
                            enabled = enabled && !busy,
                            colors = ButtonDefaults.buttonColors(
                                containerColor = if (removalActions) MiviVexTokens.error else burgundy
                            )
                        ) {
                            UiText(confirm)
                        }
                    }
                }
            }
        }
    }
}

@Composable
fun QueueRemovalConfirmation(
    name: String,
    enabled: Boolean,
    onDismiss: () -> Unit,
    onConfirm: () -> Unit
) {
    // busy is fixed at false, so this dialog can always be dismissed; only enabled can block the
    // removal.
    SmallTableConfirmation(
        title = ct("Remove queued player?", "Retirer ce joueur de la file ?"),
        icon = Icons.Outlined.PersonRemove,
        confirm = ct("Remove player", "Retirer le joueur"),
        cancel = ct("Keep player", "Garder le joueur"),
        enabled = enabled,
        busy = false,
        onDismiss = onDismiss,
        onConfirm = onConfirm,
        removalActions = true
    ) {
        // name is inserted as given into both language variants.
        UiText(
            ct(
                "Remove $name from the queue? The current game and other waiting players stay unchanged.",
                "Retirer $name de la file ? La partie en cours et les autres joueurs en attente restent inchangés."
            ),
            color = muted,
            fontSize = 14.sp
        )
    }
}

@Composable
fun FinishAllGamesConfirmation(
    table: ClubTable,
    state: TableState,
    busy: Boolean,
    enabled: Boolean,
    message: String?,
    onDismiss: () -> Unit,
    onConfirm: () -> Unit
) {
    // removalActions = false keeps the default burgundy styling, because this action is not
    // presented as a removal.
    SmallTableConfirmation(
        title = ct("Finish all games?", "Terminer toutes les parties ?"),
        icon = Icons.Outlined.StopCircle,
        confirm = ct("Finish all games", "Terminer toutes les parties"),
        cancel = ct("Keep playing", "Continuer à jouer"),
        enabled = enabled,
        busy = busy,
        onDismiss = onDismiss,
        onConfirm = onConfirm,
        removalActions = false
    ) {
        UiText(table.name, fontWeight = FontWeight.Bold)
        UiText(
            ct(
                "Save the current regular game using its latest TV score and clear this table’s queue (${state.queue.size} waiting). A 0–0 game is cancelled. Queued players are not recorded as completed games.",
                "Enregistrer la partie classique en cours avec le dernier score du téléviseur et vider la file de cette table (${state.queue.size} en attente). Une partie à 0–0 est annulée. Les joueurs en attente ne comptent pas comme des parties terminées."
            ),
            color = muted,
            fontSize = 14.sp
        )
        // busy takes precedence here. While the action runs, the progress bar shows and the
        // unavailable warning stays hidden even if enabled is false.
        if (busy) {
            LinearProgressIndicator(
                modifier = Modifier.fillMaxWidth(),
                color = burgundy
            )
        } else if (!enabled) {
            UiText(
                ct(
                    "This table is unavailable or changed. Close this window and refresh before trying again.",
                    "Cette table est indisponible ou a changé. Fermez cette fenêtre et actualisez avant de réessayer."
                ),
                color = MiviVexTokens.error,
                fontSize = 14.sp
            )
        }
        // A null or blank message shows nothing. Any other message appears in the error colour
        // regardless of busy or enabled, so it can sit below the progress bar or the unavailable
        // warning.
        message?.takeIf { it.isNotBlank() }?.let {
            UiText(it, color = MiviVexTokens.error, fontSize = 14.sp)
        }
    }
}
