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
    /**
     * Opens the bracket screen for a tournament and starts loading its detail.
     */
    override fun invoke(tournament: RemoteTournament) {
        setSelectedTournamentId(selectedTournamentId, tournament.id)
        // Any previously picked match belongs to another bracket, so the selection is cleared
        // before the new detail arrives.
        setSelectedTournamentMatchId(selectedTournamentMatchId, null)
        val state = scope
        val state1 = server
        val state2 = selectedTournamentId
        val state3 = selectedTournamentDetail
        val state4 = session
        val state5 = selectedTournamentMatchId
        val state6 = lastError
        val id = tournament.id
        val isSelectedSession: Boolean
        // The tournament counts as the selected session only when the session is in "tournament"
        // mode and already points at this tournament's id.
        if (tabletRootSession(session).mode == "tournament") {
            val tournamentId = tabletRootSession(session).tournamentId
            val id1 = tournament.id
            // A null session tournament id never matches, even in tournament mode.
            isSelectedSession = tournamentId != null && tournamentId == id1
        } else {
            isSelectedSession = false
        }
        loadTournamentDetail(
            scope = state,
            server = state1,
            selectedTournamentId = state2,
            selectedTournamentDetail = state3,
            session = state4,
            selectedTournamentMatchId = state5,
            lastError = state6,
            tournamentId = id,
            isSelectedSession = isSelectedSession
        )
        // Switches screens right after loadTournamentDetail is called, not after its result comes
        // back.
        setScreen(screen, TabletScreen.TOURNAMENT_BRACKET)
    }
}
