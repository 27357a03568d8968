package com.mivivex.tabletqueue.club

import androidx.compose.runtime.MutableState

// Flips the tournaments-expanded flag and loads the table's tournaments when it becomes expanded.
internal class ToggleTournamentsAction(
    private val controller: ClubController,
    private val table: ClubTable,
    private val showTournamentsState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showTournamentsState.value = !showTournamentsState.value
        // Reads the flipped value, so only expanding loads; every reopen loads again.
        if (showTournamentsState.value) controller.loadTournaments(table)
    }
}
