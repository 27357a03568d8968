package com.mivivex.tabletqueue.club

import androidx.compose.runtime.MutableState

internal class SelectTournamentAction(
    private val tournament: ClubTournament,
    @Suppress("PropertyName")
    private val selectedDelegate: MutableState<Long?>,
) : () -> Unit {
    /**
     * The tournament is captured when the handler is built, so this writes that tournament's id
     * and not a later one.
     */
    override fun invoke() {
        selectedDelegate.value = tournament.id
    }
}
