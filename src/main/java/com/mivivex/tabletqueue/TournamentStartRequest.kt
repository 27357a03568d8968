/*
 * Submits a tournament for creation. It resolves the server base URL and then, in a coroutine on
 * the given scope, hands the tournament and every form and selection state holder to
 * runTournamentCreate. Apart from the base URL guard, the class adds no logic; it carries the
 * state holders so the work can be started from a one-argument callback.
 */
package com.mivivex.tabletqueue

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class TournamentStartRequest(
    private val scope: CoroutineScope,
    private val server: MutableState<DiscoveredServer?>,
    private val tournamentSlots: SnapshotStateList<Long>,
    private val selectedTournamentId: MutableState<Long?>,
    private val selectedTournamentDetail: MutableState<RemoteTournamentDetail?>,
    private val selectedTournamentMatchId: MutableState<Long?>,
    private val editingTournamentId: MutableState<Long?>,
    private val tournamentName: MutableState<String>,
    private val tournamentPlayerCount: MutableState<Int>,
    private val tournamentSetsTotal: MutableState<Int>,
    private val tournamentCandidate: MutableState<Long?>,
    private val status: MutableState<String>,
    private val lastError: MutableState<String?>
) : (RemoteTournament) -> Unit {
    override fun invoke(tournament: RemoteTournament) {
        // With no base URL the request is dropped: no coroutine starts, and neither status nor
        // lastError changes.
        val baseUrl = tabletRootBaseUrl(server) ?: return
        scope.launch {
            // runTournamentCreate runs inside the launched coroutine, so invoke returns at once.
            // Any outcome reaches the UI only through the state holders passed here.
            runTournamentCreate(
                baseUrl = baseUrl,
                tournament = tournament,
                tournamentSlots = tournamentSlots,
                selectedTournamentId = selectedTournamentId,
                selectedTournamentDetail = selectedTournamentDetail,
                selectedTournamentMatchId = selectedTournamentMatchId,
                editingTournamentId = editingTournamentId,
                tournamentName = tournamentName,
                tournamentPlayerCount = tournamentPlayerCount,
                tournamentSetsTotal = tournamentSetsTotal,
                tournamentCandidate = tournamentCandidate,
                status = status,
                lastError = lastError
            )
        }
    }
}
