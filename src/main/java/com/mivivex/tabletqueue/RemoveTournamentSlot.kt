/*
 * Removes the slot at the given index from the shared list and ignores any index outside it.
 */
package com.mivivex.tabletqueue

import androidx.compose.runtime.snapshots.SnapshotStateList

private class RemoveTournamentSlot(
    private val tournamentSlots: SnapshotStateList<Long>,
) : (Int) -> Unit {
    override fun invoke(slotIndex: Int) {
        if (slotIndex !in tournamentSlots.indices) return
        tournamentSlots.removeAt(slotIndex)
    }
}
