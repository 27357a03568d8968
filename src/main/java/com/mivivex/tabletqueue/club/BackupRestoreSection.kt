/*
 * Renders the restore panel as a composable section: a title, a muted explanation, rows with the
 * current club's player and table counts, an info notice that restoring replaces current data
 * after a recovery copy is saved, and a full-width outline button. All labels are given as English
 * and French pairs.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.People
import androidx.compose.material.icons.outlined.Restore
import androidx.compose.material.icons.outlined.TableRestaurant
import androidx.compose.material.icons.outlined.Upload
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * club, onRestore and busy are fixed at construction, so a changed snapshot or busy flag needs a
 * new instance to show up.
 */
internal class BackupRestoreSection(private val club: ClubSnapshot, private val onRestore: () -> Unit, private val busy: Boolean) {
    @Composable
    operator fun invoke(panel: ColumnScope) {
        PanelTitle(ct("Restore club backup", "Restaurer le club"))
        UiText(
            ct(
                "Choose a backup to preview its players, tables and history before restoring.",
                "Choisissez une sauvegarde pour vérifier ses joueurs, ses tables et son historique avant de restaurer.",
            ),
            color = muted,
        )
        // Counts come from the snapshot in club, not from any backup; a club holding 12 players
        // shows "12".
        SettingsRow(Icons.Outlined.People, ct("Existing players", "Joueurs existants"), club.players.size.toString())
        SettingsRow(Icons.Outlined.TableRestaurant, ct("Existing tables", "Tables existantes"), club.tables.size.toString())
        Notice(
            ct(
                "Restoring replaces the current club data. A recovery copy is saved automatically before replacement.",
                "La restauration remplace les données actuelles du club. Une copie de récupération est enregistrée automatiquement avant le remplacement.",
            ),
            NoticeTone.INFO,
            Icons.Outlined.Restore,
        )
        // The button does no restore work itself: a tap goes straight to onRestore, and enabled =
        // !busy greys it out whenever busy is true.
        OutlineButton(
            ct("Choose backup", "Choisir une sauvegarde"),
            onRestore,
            Modifier.fillMaxWidth(),
            enabled = !busy,
            icon = Icons.Outlined.Upload,
        )
    }

}
