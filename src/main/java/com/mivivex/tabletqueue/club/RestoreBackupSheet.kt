/*
 * Draws a confirmation sheet for restoring a backup: an AppSheet whose footer holds Cancel and
 * confirm buttons, and whose body stacks a warning, a preview panel built from the given
 * ClubRestorePreview, and an info notice. The caller owns all state. busy arrives as a flag, and
 * the two callbacks hand dismissal and confirmation back, so the sheet never starts or tracks the
 * restore itself.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material.icons.outlined.Restore
import androidx.compose.material.icons.outlined.SaveAlt
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/*
 * This file holds part of the club settings screens: the bottom sheet that
 * asks the admin to confirm restoring a backup, with its action buttons and
 * the notices about what will be replaced.
 */

@Composable
fun RestoreBackupSheet(
    preview: ClubRestorePreview,
    busy: Boolean,
    onDismiss: () -> Unit,
    onConfirm: () -> Unit,
) {
    // The same busy flag goes to the sheet and to both buttons, and onDismiss serves both the
    // sheet and the Cancel button.
    AppSheet(
        title = ct("Restore this backup?", "Restaurer cette sauvegarde ?"),
        subtitle = ct("Review the replacement", "Vérifier le remplacement"),
        busy = busy,
        onDismiss = onDismiss,
        footer = {
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                // Both buttons take weight 1f in the Row, so they split the width evenly around
                // the 10 dp gap. Cancel is disabled while busy.
                OutlineButton(
                    text = ct("Cancel", "Annuler"),
                    onClick = onDismiss,
                    modifier = Modifier.weight(1f),
                    enabled = !busy,
                )
                // onConfirm is this sheet's only route to the restore. Disabling it while busy
                // stops a repeat tap from firing it again until the caller clears the flag.
                PrimaryButton(
                    text = ct("Replace and restore", "Remplacer et restaurer"),
                    onClick = onConfirm,
                    modifier = Modifier.weight(1f),
                    enabled = !busy,
                    icon = Icons.Outlined.Restore,
                )
            }
        },
    ) {
        Notice(
            message = ct(
                "The selected backup will replace your current players, tables, history, loyalty and settings.",
                "La sauvegarde sélectionnée remplacera vos joueurs, vos tables, votre historique, la fidélité et vos réglages actuels.",
            ),
            tone = NoticeTone.WARNING,
            icon = Icons.Outlined.Restore,
        )
        // RestoreBackupPanelContent(preview) returns content that is then invoked with Panel's own
        // receiver, so it lays out inside Panel's scope.
        Panel { RestoreBackupPanelContent(preview)(this) }
        Notice(
            message = ct(
                "Your current data will be saved as a recovery copy before replacement. You can export it from Backup and restore.",
                "Vos données actuelles seront enregistrées dans une copie de récupération avant le remplacement. Vous pourrez l’exporter depuis Sauvegarde et restauration.",
            ),
            tone = NoticeTone.INFO,
            icon = Icons.Outlined.SaveAlt,
        )
    }
}
