/*
 * Renders the recovery-copy panel: a title, a muted explanation of what the copy holds, and a
 * full-width outline button whose tap goes to onRecoveryExport.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Download
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * busy is fixed per instance; while it is true the button is disabled.
 */
internal class RecoveryExportSection(private val onRecoveryExport: () -> Unit, private val busy: Boolean) {
    @Composable
    operator fun invoke(panel: ColumnScope) {
        PanelTitle(ct("Previous club data", "Données précédentes du club"))
        UiText(
            ct(
                "This copy contains the data from before your last restore. Save it as a file to restore it if needed.",
                "Cette copie contient les données antérieures à la dernière restauration. Enregistrez-la dans un fichier pour pouvoir la restaurer.",
            ),
            color = muted,
        )
        // The button saves nothing itself; enabled = !busy decides whether a tap reaches
        // onRecoveryExport.
        OutlineButton(
            ct("Save recovery copy", "Enregistrer la copie de récupération"),
            onRecoveryExport,
            Modifier.fillMaxWidth(),
            enabled = !busy,
            icon = Icons.Outlined.Download,
        )
    }

}
