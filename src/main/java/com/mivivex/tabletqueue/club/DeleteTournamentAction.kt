/*
 * Asks the controller to delete the tournament's bracket. Completion is handed to
 * ClearDeletingAndDismiss.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.runtime.MutableState
import org.json.JSONObject

internal class DeleteTournamentAction(
    private val controller: ClubController,
    private val tournament: ClubTournament,
    private val detail: JSONObject,
    private val onDismiss: () -> Unit,
    private val deleting: MutableState<Boolean>,
) : () -> Unit {
  override fun invoke() {
    controller.deleteClubTournament(
        tournament.id,
        detail.getLong("revision"),
        ClearDeletingAndDismiss(onDismiss, deleting),
    )
  }
}
