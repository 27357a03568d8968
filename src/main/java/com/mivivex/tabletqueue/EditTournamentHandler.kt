/*
 * Fetches one tournament's detail from the LAN server in a launched coroutine. On success it
 * copies the id, name, limits and first-round slots into the shared Compose state and opens the
 * tournament create screen. A failure only sets lastError.
 */
package com.mivivex.tabletqueue

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class EditTournamentHandler(
    private val scope: CoroutineScope,
    private val server: MutableState<DiscoveredServer?>,
    private val tournamentSlots: SnapshotStateList<Long>,
    private val editingTournamentId: MutableState<Long?>,
    private val tournamentName: MutableState<String>,
    private val tournamentPlayerCount: MutableState<Int>,
    private val tournamentSetsTotal: MutableState<Int>,
    private val screen: MutableState<TabletScreen>,
    private val status: MutableState<String>,
    private val lastError: MutableState<String?>,
) : (RemoteTournament) -> Unit {
    override fun invoke(tournament: RemoteTournament) {
        // When baseUrl gives null for the current server, the call returns before launching
        // anything and leaves all state unchanged.
        val url = baseUrl(server.value) ?: return
        scope.launch {
            runCatching {
                LanApi.fetchTournamentDetail(url, tournament.id)
            }.onSuccess { detail ->
                editingTournamentId.value = detail.tournament.id
                tournamentName.value = detail.tournament.name
                // The count is clamped so that 40 becomes 32 and 0 becomes 2, and the slot loop
                // below caps on this clamped value.
                tournamentPlayerCount.value = detail.tournament.playerCount.coerceIn(2, 32)
                tournamentSetsTotal.value = detail.tournament.setsTotal.coerceIn(1, 9)
                // Clearing first keeps slots from an earlier edit out; with a count of 2, slots
                // [3, 0, 3, 5] load as [3, 5].
                tournamentSlots.clear()
                // Skip empty slots, duplicates and anything beyond the player count
                detail.firstRoundSlots.forEach { playerId ->
                    if (playerId > 0 && playerId.toLong() !in tournamentSlots && tournamentSlots.size < tournamentPlayerCount.value) {
                        tournamentSlots.add(playerId.toLong())
                    }
                }
                screen.value = TabletScreen.TOURNAMENT_CREATE
                status.value = "Loaded tournament for edit"
                lastError.value = null
            }.onFailure { e -> lastError.value = e.message ?: "Failed to load tournament" }
        }
    }
}
