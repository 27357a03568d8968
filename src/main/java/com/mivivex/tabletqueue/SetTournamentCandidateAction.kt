/*
 * Stores the chosen tournament candidate id in shared state, or null to clear the choice.
 */
package com.mivivex.tabletqueue

import androidx.compose.runtime.MutableState

internal class SetTournamentCandidateAction(
    private val tournamentCandidate: MutableState<Long?>
) : (Long?) -> Unit {
    override fun invoke(candidate: Long?) {
        tournamentCandidate.value = candidate
    }
}
