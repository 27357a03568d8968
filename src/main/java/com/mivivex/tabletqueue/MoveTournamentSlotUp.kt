/*
 * Moves the slot at the given index one place earlier by removing and reinserting it; index 0 or
 * any out-of-range index does nothing.
 */
package com.mivivex.tabletqueue

import androidx.compose.runtime.snapshots.SnapshotStateList

private class MoveTournamentSlotUp(
    private val tournamentSlots: SnapshotStateList<Long>,
) : (Int) -> Unit {
    override fun invoke(slotIndex: Int) {
        if (slotIndex <= 0 || slotIndex !in tournamentSlots.indices) return
        val item = tournamentSlots.removeAt(slotIndex)
        tournamentSlots.add(slotIndex - 1, item)
    }
}
