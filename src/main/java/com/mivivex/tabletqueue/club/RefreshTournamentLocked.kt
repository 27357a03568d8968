/*
 * Refreshes one tournament's detail for a table while holding that table's lock, storing the
 * result or an error message in the controller's flows under a shared key.
 */
package com.mivivex.tabletqueue.club

import java.util.concurrent.CancellationException

import kotlinx.coroutines.flow.update
import kotlinx.coroutines.sync.withLock

internal class RefreshTournamentLocked(
    private val table: ClubTable,
    private val id: Long,
    private val controller: ClubController
) {
    suspend fun run() {
        // Details and errors are keyed by table and tournament.
        val key = "${table.id}:$id"
        try {
            controller.lock(table).withLock {
                val api = controller.client(table)
                val detail = api.request("/tournaments/detail?tournament_id=$id")
                // For table id 3 and tournament 7 the key is "3:7".
                controller._tournamentDetails.update { it + (key to detail) }
                // A successful fetch drops any earlier error for that key.
                controller._tournamentErrors.update { it - key }
            }
        } catch (err: CancellationException) {
            // Cancellation is rethrown rather than shown as an error.
            throw err
        } catch (err: Exception) {
            controller._tournamentErrors.update {
                it + (key to safeUiMessage(err.message ?: "Could not refresh bracket."))
            }
        }
    }
}
