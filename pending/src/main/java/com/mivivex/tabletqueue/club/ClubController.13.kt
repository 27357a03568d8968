package com.mivivex.tabletqueue.club

import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import org.json.JSONObject

// This file shows part of the ClubController class. This part handles syncing club tournament
// matches for a table, starting a club tournament match, and refreshing a tournament.
// Members used here and declared in other parts of the class:
//   val packageAccess: ProductPackage
//   private fun requireTournaments()
//   fun client(table: ClubTable): TableApi
//   fun lock(table: ClubTable): Mutex
//   fun refresh()
//   fun action(..., block: suspend () -> Unit)
//   suspend fun sync(table: ClubTable)
//   private suspend fun syncRoster(table: ClubTable, api: TableApi): Boolean
//   private suspend fun refreshTournamentLocked(table: ClubTable, id: Long)
class ClubController(
    val store: ClubStore,
) {
    private val actions = Mutex()

    fun startClubTournament(table: ClubTable, id: Long, matchId: Long, onDone: () -> Unit = {}) {
        action {
            requireTournaments()
            lock(table).withLock {
                val api = client(table)
                val discovery = api.request("/health")
                // optInt yields 0 when the field is missing, so tables that do not report a
                // version are refused too.
                if (discovery.optInt("tournament_control_version") < 3) {
                    throw IllegalArgumentException("Update this TV app to assign club tournament matches.")
                }
                syncRoster(table, api)
                syncClubTournaments(table, api)
                val state = TableState.from(api.request("/venue/state"))
                val assignment = store.reserveClubMatch(id, matchId, table.id)
                refresh()
                val body = JSONObject()
                    .put("club_key", "${store.venueId}:$id")
                    .put("detail", assignment)
                    .put("match_id", matchId)
                    .put("expected_frame", state.frame)
                // Only a 4xx response releases the reservation; any other error is rethrown with
                // the match still reserved.
                try {
                    val response = api.request("/tournaments/club-match", body)
                    store.mergeClubMatches(id, table.id, response)
                } catch (error: TableApiException) {
                    // A rejected assignment gives the reserved match back.
                    if (error.status in 400..499) {
                        store.releaseClubMatch(id, matchId, table.id)
                    }
                    throw error
                }
            }
            // Runs after the table lock is released.
            sync(table)
            refresh()
            withContext(Dispatchers.Main) { onDone() }
        }
    }

    suspend fun refreshTournament(table: ClubTable, id: Long) = actions.withLock {
        // Does nothing if the table is gone or its device changed since the caller read it.
        if (store.table(table.id)?.device != table.device) return@withLock
        refreshTournamentLocked(table, id)
    }

    private suspend fun syncClubTournaments(table: ClubTable, api: TableApi): Boolean {
        if (!packageAccess.tournaments) return false
        var changed = false
        // Keeps tournaments with a match on this table that has no winner yet (winner_number
        // missing or 0).
        val active = store.clubTournaments().filter { tournament ->
            tournament.detail().getJSONArray("matches").objects().any { match ->
                match.optString("table_id") == table.id && match.optLong("winner_number") == 0L
            }
        }
        active.forEach { tournament ->
            try {
                val key = URLEncoder.encode("${store.venueId}:${tournament.id}", "UTF-8")
                val detail = api.request("/tournaments/club-detail?club_key=$key")
                // The merge comes first so it runs for every tournament; "changed || merge" would
                // skip it once changed is true.
                changed = store.mergeClubMatches(tournament.id, table.id, detail) || changed
            } catch (error: TableApiException) {
                // A 404 skips that tournament; any other error aborts the remaining ones.
                if (error.status != 404) throw error
            }
        }
        return changed
    }

}
