/*
 * Opens a tournament picked by the user. It records the tournament as selected, clears any
 * selected match, asks loadTournamentDetail for its detail and then switches the screen to the
 * bracket view.
 */
package com.mivivex.tabletqueue

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal class TournamentOpenHandler(
    private val selectedTournamentId: MutableState<Long?>,
    private val selectedTournamentMatchId: MutableState<Long?>,
    private val session: MutableState<SessionState>,
    private val scope: CoroutineScope,
    private val server: MutableState<DiscoveredServer?>,
    private val selectedTournamentDetail: MutableState<RemoteTournamentDetail?>,
    private val lastError: MutableState<String?>,
    private val screen: MutableState<TabletScreen>
) : (RemoteTournament) -> Unit {
    override fun invoke(tournament: RemoteTournament) {
        setSelectedTournamentId(selectedTournamentId, tournament.id)
        // Clearing the match id here keeps a match chosen in a previously opened tournament from
        // being carried into this one.
        setSelectedTournamentMatchId(selectedTournamentMatchId, null)
        val isSelectedSession: Boolean
        // Only a session in "tournament" mode whose tournamentId is non-null and equals this
        // tournament's id counts as selected. Any other mode gives false.
        if (tabletRootSession(session).mode == "tournament") {
            val tournamentId = tabletRootSession(session).tournamentId
            isSelectedSession = tournamentId != null && tournamentId == tournament.id
        } else {
            isSelectedSession = false
        }
        loadTournamentDetail(
            scope = scope,
            server = server,
            selectedTournamentId = selectedTournamentId,
            selectedTournamentDetail = selectedTournamentDetail,
            session = session,
            selectedTournamentMatchId = selectedTournamentMatchId,
            lastError = lastError,
            tournamentId = tournament.id,
            isSelectedSession = isSelectedSession
        )
        setScreen(screen, TabletScreen.TOURNAMENT_BRACKET)
    }
}
