/*
 * Deletes a tournament on the LAN server at url, then clears any local selection or editor state
 * that still points at it, and reports the result through status and lastError.
 */
package com.mivivex.tabletqueue

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

private class DeleteTournamentRequest(
    private val url: String,
    private val tournament: RemoteTournament,
    private val tournamentSlots: SnapshotStateList<Long>,
    private val selectedTournamentId: MutableState<Long?>,
    private val selectedTournamentDetail: MutableState<RemoteTournamentDetail?>,
    private val selectedTournamentMatchId: MutableState<Long?>,
    private val editingTournamentId: MutableState<Long?>,
    private val tournamentName: MutableState<String>,
    private val tournamentPlayerCount: MutableState<Int>,
    private val tournamentSetsTotal: MutableState<Int>,
    private val tournamentCandidate: MutableState<Long?>,
    private val status: MutableState<String>,
    private val lastError: MutableState<String?>,
) {
    suspend operator fun invoke() {
        // Any exception, whether from the request or the state writes, ends up in lastError, with
        // fallback text when it has no message; status is left as it was.
        runCatching {
            LanApi.deleteTournament(url, tournament.id)
            // This runs only after the delete call returns without throwing, so a failed delete
            // leaves the selection and editor untouched.
            if (selectedTournamentId.value == tournament.id) {
                selectedTournamentId.value = null
                selectedTournamentDetail.value = null
                selectedTournamentMatchId.value = null
            }
            // The form goes back to its starting values (empty name, 2 players, 1 set, no slots,
            // no candidate) only when the deleted tournament is the one being edited.
            if (editingTournamentId.value == tournament.id) {
                editingTournamentId.value = null
                tournamentName.value = ""
                tournamentPlayerCount.value = 2
                tournamentSetsTotal.value = 1
                tournamentSlots.clear()
                tournamentCandidate.value = null
            }
            status.value = "Tournament deleted"
            lastError.value = null
        }.onFailure { e -> lastError.value = e.message ?: "Failed to delete tournament" }
    }
}
