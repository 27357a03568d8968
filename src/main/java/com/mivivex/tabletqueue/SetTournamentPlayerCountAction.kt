/*
 * Sets the tournament player count, then drops slots from the end until the list fits. For
 * example, lowering the count from 4 to 2 keeps only the first two chosen players.
 */
package com.mivivex.tabletqueue

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

internal class SetTournamentPlayerCountAction(
    private val tournamentSlots: SnapshotStateList<Long>,
    private val tournamentPlayerCount: MutableState<Int>
) : (Int) -> Unit {
    override fun invoke(count: Int) {
        tournamentPlayerCount.value = count
        while (tournamentSlots.size > count) {
            tournamentSlots.removeLastOrNull()
        }
    }
}
