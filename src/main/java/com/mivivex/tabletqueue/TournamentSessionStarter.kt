/*
 * Asks the server to start a session for a chosen tournament, sending the currently selected match
 * id. The request runs in a coroutine on the given scope. On success it sets a status message,
 * selects the tournament, reloads its detail and clears the last error. On failure it only stores
 * an error message.
 */
package com.mivivex.tabletqueue

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class TournamentSessionStarter(
    private val scope: CoroutineScope,
    private val server: MutableState<DiscoveredServer?>,
    private val selectedTournamentMatchId: MutableState<Long?>,
    private val status: MutableState<String>,
    private val selectedTournamentId: MutableState<Long?>,
    private val selectedTournamentDetail: MutableState<RemoteTournamentDetail?>,
    private val session: MutableState<SessionState>,
    private val lastError: MutableState<String?>
) : (RemoteTournament) -> Unit {
    override fun invoke(tournament: RemoteTournament) {
        // When no base URL comes back from the server state, the call returns without launching
        // anything and leaves status and error untouched.
        val baseUrl = tabletRootBaseUrl(server) ?: return
        scope.launch {
            runCatching {
                LanApi.startTournamentSession(baseUrl, tournament.id, readSelectedTournamentMatchId(selectedTournamentMatchId))
            }.onSuccess {
                setStatus(status, "Tournament session started")
                setSelectedTournamentId(selectedTournamentId, tournament.id)
                // isSelectedSession is passed as true without reading the session state, because
                // the start request for this tournament has just succeeded.
                loadTournamentDetail(
                    scope = scope,
                    server = server,
                    selectedTournamentId = selectedTournamentId,
                    selectedTournamentDetail = selectedTournamentDetail,
                    session = session,
                    selectedTournamentMatchId = selectedTournamentMatchId,
                    lastError = lastError,
                    tournamentId = tournament.id,
                    isSelectedSession = true
                )
                setLastError(lastError, null)
            }.onFailure {
                // A throwable with no message falls back to the fixed text, so lastError is never
                // set to null on failure.
                setLastError(lastError, it.message ?: "Failed to start tournament")
            }
        }
    }
}
