/*
 * Writes the given text as the tournament name in shared state, without trimming or validating it.
 */
package com.mivivex.tabletqueue

import androidx.compose.runtime.MutableState

internal class SetTournamentNameAction(
    private val tournamentName: MutableState<String>
) : (String) -> Unit {
    override fun invoke(name: String) {
        tournamentName.value = name
    }
}
