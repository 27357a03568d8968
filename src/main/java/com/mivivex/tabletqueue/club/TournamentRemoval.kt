/*
 * Deletes a tournament through the table API and returns the tournament list as it stands
 * afterward. It refuses while the venue state shows that tournament's match active. It returns
 * early when the id is already absent, and re-reads the list after any failure to decide whether
 * the deletion happened.
 */
package com.mivivex.tabletqueue.club

import java.util.concurrent.CancellationException

import org.json.JSONObject

internal suspend fun removeTournament(api: TableApi, id: Long): List<JSONObject> {
    require(id > 0) { "Choose a tournament to delete." }
    val state = TableState.from(api.request("/venue/state"))
    if (state.active && state.tournamentId == id) throw IllegalArgumentException(
        "Finish the current tournament match before deleting this tournament."
    )
    suspend fun remaining() = api.request("/tournaments").getJSONArray("tournaments").objects()
    // Nothing to delete when the tournament is already gone.
    val before = remaining()
    if (before.none { it.optLong("id") == id }) return before
    try {
        val response = api.request("/tournaments/delete", JSONObject().put("tournament_id", id))
        if (!response.optBoolean("ok") || response.optLong("tournament_id") != id) {
            throw IllegalStateException("The TV did not confirm tournament deletion. Refresh and try again.")
        }
    } catch (error: CancellationException) {
        // Cancellation is rethrown before the general catch so it is never treated as a failed
        // delete.
        throw error
    } catch (error: Exception) {
        // Client errors other than 404 are final; 404, other statuses and other exceptions go on
        // to the list re-check.
        if (error is TableApiException && error.status in 400..499 && error.status != 404) throw error
        // The delete may still have gone through; trust the current list over the failure.
        val current = try {
            remaining()
        } catch (cancel: CancellationException) {
            throw cancel
        } catch (refreshError: Exception) {
            // A failed refresh surfaces the original delete error rather than the refresh error.
            throw error
        }
        if (current.any { it.optLong("id") == id }) throw error
        return current
    }
    // Even a confirmed delete is checked against a fresh list, and an id still listed throws.
    return remaining().also {
        if (it.any { item -> item.optLong("id") == id }) {
            throw IllegalStateException("The TV did not confirm tournament deletion. Refresh and try again.")
        }
    }
}
