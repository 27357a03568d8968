/*
 * Wraps the selected-match state as a function, so callers can set a match id or clear it with
 * null.
 */
package com.mivivex.tabletqueue

import androidx.compose.runtime.MutableState

internal class TournamentMatchIdSetter(
    private val selectedTournamentMatchId: MutableState<Long?>
) : (Long?) -> Unit {
    override fun invoke(matchId: Long?) {
        setSelectedTournamentMatchId(selectedTournamentMatchId, matchId)
    }
}
