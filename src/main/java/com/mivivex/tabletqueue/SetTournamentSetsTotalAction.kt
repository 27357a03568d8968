/*
 * Stores the given number as the tournament's total sets in shared state, with no range check.
 */
package com.mivivex.tabletqueue

import androidx.compose.runtime.MutableState

internal class SetTournamentSetsTotalAction(
    private val tournamentSetsTotal: MutableState<Int>
) : (Int) -> Unit {
    override fun invoke(setsTotal: Int) {
        tournamentSetsTotal.value = setsTotal
    }
}
