/*
 * Shows a restore preview as three rows (players, tables and games), each reading current count →
 * backup count, taken from a ClubRestorePreview.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.History
import androidx.compose.material.icons.outlined.People
import androidx.compose.material.icons.outlined.TableRestaurant
import androidx.compose.runtime.Composable

internal class RestoreBackupPanelContent(
    private val preview: ClubRestorePreview,
) {
    @Composable
    operator fun invoke(panel: ColumnScope) {
        PanelTitle(ct("Current → Backup", "Actuel → Sauvegarde"))
        // String templates build each value, so 3 players now and 7 in the backup show as "3 → 7".
        SettingsRow(Icons.Outlined.People, ct("Players", "Joueurs"), "${preview.currentPlayers} → ${preview.players}")
        SettingsRow(Icons.Outlined.TableRestaurant, ct("Tables", "Tables"), "${preview.currentTables} → ${preview.tables}")
        SettingsRow(Icons.Outlined.History, ct("Games", "Parties"), "${preview.currentGames} → ${preview.games}")
    }
}
