/*
 * Click handler that validates the tournament form, saves it on the LAN server in a coroutine,
 * then resets the form to defaults. Validation failures set lastError at once and launch nothing,
 * while a null base URL exits without any message. The reset and the switch to TOURNAMENT_LIST run
 * only after LanApi.upsertTournament returns without throwing.
 */
package com.mivivex.tabletqueue

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class CreateTournamentClick(
    private val tournamentSlots: SnapshotStateList<Long>,
    private val scope: CoroutineScope,
    private val server: MutableState<DiscoveredServer?>,
    private val tournamentName: MutableState<String>,
    private val lastError: MutableState<String?>,
    private val tournamentPlayerCount: MutableState<Int>,
    private val editingTournamentId: MutableState<Long?>,
    private val tournamentSetsTotal: MutableState<Int>,
    private val tournamentCandidate: MutableState<Long?>,
    private val screen: MutableState<TabletScreen>,
    private val status: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        val url = baseUrl(server) ?: return
        val name = tournamentName.value.trim()
        if (name.isBlank()) {
            lastError.value = "Tournament name is required"
            return
        }
        // Only the count is compared: with a player count of 4 and three slots chosen, the error
        // reads "Select exactly 4 unique players".
        if (tournamentSlots.size != tournamentPlayerCount.value) {
            lastError.value = "Select exactly ${tournamentPlayerCount.value} unique players"
            return
        }
        scope.launch {
            // Failures of the request and of the state reset both end up in lastError.
            runCatching {
                // The id, player count and sets total are read when the coroutine runs, but name
                // was trimmed at click time.
                LanApi.upsertTournament(
                    baseUrl = url,
                    tournamentId = editingTournamentId.value,
                    name = name,
                    playerCount = tournamentPlayerCount.value,
                    setsTotal = tournamentSetsTotal.value,
                    slots = tournamentSlots.filterNotNull()
                )
                editingTournamentId.value = null
                tournamentName.value = ""
                // After a save the form is back at two players and one set.
                tournamentPlayerCount.value = 2
                tournamentSetsTotal.value = 1
                tournamentSlots.clear()
                tournamentCandidate.value = null
                screen.value = TabletScreen.TOURNAMENT_LIST
                status.value = "Tournament saved"
                lastError.value = null
            }
                .onFailure { lastError.value = it.message ?: "Failed to create tournament" }
        }
    }
}
