/*
 * Puts the tournament form back to its defaults in one call. It leaves edit mode, empties the
 * name, slots and candidate, and sets the sets total to 1 and the player count to 2.
 */
package com.mivivex.tabletqueue

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

internal class TournamentFormReset(
    private val tournamentSlots: SnapshotStateList<Long>,
    private val editingTournamentId: MutableState<Long?>,
    private val tournamentName: MutableState<String>,
    private val tournamentSetsTotal: MutableState<Int>,
    private val tournamentPlayerCount: MutableState<Int>,
    private val tournamentCandidate: MutableState<Long?>
) : () -> Unit {
    override fun invoke() {
        setEditingTournamentId(editingTournamentId, null)
        setTournamentName(tournamentName, "")
        setTournamentSetsTotal(tournamentSetsTotal, 1)
        setTournamentPlayerCount(tournamentPlayerCount, 2)
        // The slot list is cleared in place, so anything observing this same list sees it empty;
        // no new list is assigned.
        tournamentSlots.clear()
        setTournamentCandidate(tournamentCandidate, null)
    }
}
