/*
 * Builds two club-settings pages on the shared FormPage layout, each with a footer button, content
 * panels and a closing notice. The language page edits a local draft and only hands it to onSave
 * when the user confirms. The backup page performs no work itself: every action is forwarded to a
 * caller-supplied callback, and busy disables the controls.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Check
import androidx.compose.material.icons.outlined.Lock
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.foundation.layout.fillMaxWidth

@Composable
internal fun LanguagePage(
    club: ClubSnapshot,
    busy: Boolean,
    onDismiss: () -> Unit,
    onSave: (String) -> Unit,
) {
    // The draft survives recreation. Because there are no keys, it keeps its first value even if
    // club.preferences.language later changes.
    var language by rememberSaveable { mutableStateOf(club.preferences.language) }
    FormPage(
        title = ct("Language", "Langue"),
        subtitle = ct("Club settings · Display preference", "Réglages du club · Affichage"),
        busy = busy,
        onDismiss = onDismiss,
        footer = {
            PrimaryButton(ct("Save language", "Enregistrer la langue"), { onSave(language) }, Modifier.fillMaxWidth(), enabled = !busy && language != club.preferences.language, icon = Icons.Outlined.Check)
        },
    ) {
        // Picking a language only updates the draft. The save button enables once the draft
        // differs from the stored language and the page is not busy.
        Panel { ActivationLanguageMenu(language) { language = it } }
        Notice(
            "Your language applies to the tablet and all paired TVs. Change the website language separately using its Globe menu.",
        )
    }
}
@Composable
internal fun BackupRestorePage(
    club: ClubSnapshot,
    busy: Boolean,
    onDismiss: () -> Unit,
    onBackup: () -> Unit,
    onRestore: () -> Unit,
    recoveryAvailable: Boolean = false,
    onRecoveryExport: () -> Unit = {},
) {
    FormPage(
        title = ct("Backup and restore", "Sauvegarde et restauration"),
        subtitle = ct("Club settings · Controller data", "Réglages du club · Données du contrôleur"),
        busy = busy,
        onDismiss = onDismiss,
        footer = {
            OutlineButton(ct("Back to settings", "Retour aux réglages"), onDismiss, Modifier.fillMaxWidth(), enabled = !busy)
        },
    ) {
        // Each section call returns a lambda, which is invoked with the Panel's receiver scope.
        Panel { BackupSaveSection(onBackup, busy)(this) }
        Panel { BackupRestoreSection(club, onRestore, busy)(this) }
        // recoveryAvailable defaults to false, so the export panel appears only when the caller
        // opts in.
        if (recoveryAvailable) Panel { RecoveryExportSection(onRecoveryExport, busy)(this) }
        Notice(
            ct(
                "Keep backups private. They contain scoreboard pairing information. A club backup does not replace the TV's own tournament backup.",
                "Gardez les sauvegardes privées : elles contiennent les connexions. Elles ne remplacent pas la sauvegarde des tournois du téléviseur.",
            ),
            icon = Icons.Outlined.Lock,
        )
    }
}
