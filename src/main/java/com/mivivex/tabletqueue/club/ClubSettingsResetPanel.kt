/*
 * Shows one row for resetting loyalty points. The tap clears nothing itself: it only dismisses the
 * controller's message and switches the page to "reset".
 */
package com.mivivex.tabletqueue.club

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.RestartAlt
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

class ClubSettingsResetPanel(private val controller: ClubController, private val page: MutableState<String>) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        SettingsRow(Icons.Outlined.RestartAlt, ct("Reset loyalty points", "Remettre les points à zéro"), ct("Clear unused points for every player", "Effacer les points inutilisés de tous les joueurs"), ClubSettingsResetClick(controller, page))
    }
}
