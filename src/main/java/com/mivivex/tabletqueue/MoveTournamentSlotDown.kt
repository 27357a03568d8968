/*
 * Moves the slot at the given index one place later, so index 0 of [a, b, c] gives [b, a, c];
 * out-of-range or last indexes do nothing.
 */
package com.mivivex.tabletqueue

import androidx.compose.runtime.snapshots.SnapshotStateList

private class MoveTournamentSlotDown(
    private val tournamentSlots: SnapshotStateList<Long>,
) : (Int) -> Unit {
    override fun invoke(slotIndex: Int) {
        if (slotIndex !in tournamentSlots.indices || slotIndex >= tournamentSlots.lastIndex) return
        val item = tournamentSlots.removeAt(slotIndex)
        tournamentSlots.add(slotIndex + 1, item)
    }
}
