/*
 * Adds the chosen tournament candidate to the shared slot list, but only when a candidate is
 * chosen, it is not already placed, and the slots are not yet full.
 */
package com.mivivex.tabletqueue

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

internal class AddTournamentSlotAction(
    private val tournamentSlots: SnapshotStateList<Long>,
    private val tournamentCandidate: MutableState<Long?>,
    private val tournamentPlayerCount: MutableState<Int>
) : () -> Unit {
    override fun invoke() {
        val candidate = tournamentCandidate.value ?: return
        if (candidate in tournamentSlots) {
            return
        }
        // The >= check keeps a full list full; with a player count of 4 and 4 slots filled, a
        // fifth id is ignored.
        if (tournamentSlots.size >= tournamentPlayerCount.value) {
            return
        }
        tournamentSlots.add(candidate)
    }
}
