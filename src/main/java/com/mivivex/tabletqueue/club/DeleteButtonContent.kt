/*
 * Draws a full-width delete-bracket button in a row. Pressing it runs a DeleteTournamentAction
 * built from the same controller, tournament, detail, dismiss callback and deleting state.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import org.json.JSONObject

internal class DeleteButtonContent(
    private val busy: Boolean,
    private val controller: ClubController,
    private val tournament: ClubTournament,
    private val detail: JSONObject,
    private val onDismiss: () -> Unit,
    private val deleting: MutableState<Boolean>,
) {
  @Composable operator fun invoke(scope: RowScope) {
    // The button is disabled while busy. Each call to invoke builds a new action, so it uses the
    // revision in the detail it was given.
    PrimaryButton(
        ct("Delete bracket", "Supprimer le tableau"),
        DeleteTournamentAction(controller, tournament, detail, onDismiss, deleting),
        Modifier.fillMaxWidth(),
        !busy,
    )
  }
}
