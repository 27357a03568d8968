/*
 * Callback storing the tournament's id in the shared selection state, replacing any previous
 * choice.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.runtime.MutableState

internal class SelectTournamentAction(
    private val tournament: ClubTournament,
    private val selected: MutableState<Long?>,
) : () -> Unit {
    override fun invoke() {
        selected.value = tournament.id
    }
}
