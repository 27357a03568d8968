/*
 * Renders the backup panel: a title, a row describing what the full backup covers, and a
 * full-width primary button that hands the tap to onBackup.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Download
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * busy is read once per instance and controls only whether the button is enabled.
 */
internal class BackupSaveSection(private val onBackup: () -> Unit, private val busy: Boolean) {
    @Composable
    operator fun invoke(panel: ColumnScope) {
        PanelTitle(ct("Save club backup", "Sauvegarder le club"))
        SettingsRow(
            Icons.Outlined.Download,
            ct("Full club data", "Toutes les données du club"),
            ct(
                "Players, IDs, photos, table pairings, history, loyalty and settings",
                "Joueurs, identifiants, photos, tables, historique, fidélité et réglages",
            ),
        )
        // enabled = !busy means a busy flag of true blocks a second tap from reaching onBackup.
        PrimaryButton(
            ct("Save full club backup", "Sauvegarder tout le club"),
            onBackup,
            Modifier.fillMaxWidth(),
            enabled = !busy,
            icon = Icons.Outlined.Download,
        )
    }

}
