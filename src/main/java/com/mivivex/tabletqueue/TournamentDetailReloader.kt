/*
 * Reloads one tournament's detail when called with its id. It first works out whether that id is
 * the tournament the root session is running in tournament mode. It then passes that flag, with
 * all the shared state holders, to loadTournamentDetail.
 */
package com.mivivex.tabletqueue

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal class TournamentDetailReloader(
    private val session: MutableState<SessionState>,
    private val scope: CoroutineScope,
    private val server: MutableState<DiscoveredServer?>,
    private val selectedTournamentId: MutableState<Long?>,
    private val selectedTournamentDetail: MutableState<RemoteTournamentDetail?>,
    private val selectedTournamentMatchId: MutableState<Long?>,
    private val lastError: MutableState<String?>
) : (Long) -> Unit {
    override fun invoke(tournamentId: Long) {
        // The flag is true only when the session mode is "tournament" and its tournamentId equals
        // the given id. For example, a session on tournament 7 gives true for a call with 7 and
        // false for a call with 8.
        val isSelectedSession = tabletRootSession(session).mode == "tournament" &&
            tabletRootSession(session).tournamentId == tournamentId
        loadTournamentDetail(
            scope = scope,
            server = server,
            selectedTournamentId = selectedTournamentId,
            selectedTournamentDetail = selectedTournamentDetail,
            session = session,
            selectedTournamentMatchId = selectedTournamentMatchId,
            lastError = lastError,
            tournamentId = tournamentId,
            isSelectedSession = isSelectedSession
        )
    }
}
