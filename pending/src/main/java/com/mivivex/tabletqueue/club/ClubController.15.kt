package com.mivivex.tabletqueue.club

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.supervisorScope
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

class ClubController {
    fun arrangeTournamentRound(table: ClubTable, id: Long, revision: Long, round: Int, members: List<Long>, onDone: () -> Unit) = action {
        requireTournaments()
        lock(table).withLock {
            val client = client(table)
            // Member ids are converted to this table's local ids before sending, and the caller's
            // revision goes along as expected_revision.
            client.request("/tournaments/arrange", JSONObject().put("tournament_id", id).put("expected_revision", revision).put("round", round).put("slots", JSONArray(members.map { store.localId(table.device, it) })))
        }
        refreshTournamentLocked(table, id)
        // onDone runs on the main thread, and only after both the arrange request and the refresh
        // have completed.
        withContext(Dispatchers.Main) { onDone() }
    }

    fun startTournament(table: ClubTable, id: Long, matchId: Long? = null, expectedFrame: String? = null) = action {
        requireTournaments()
        supervisorScope { }
        lock(table).withLock {
            val client = client(table)
            val safety = TableState.from(client.request("/venue/state"))
            // Tables reporting a tournament control version below 2 are refused before any
            // tournament request is made.
            require(safety.tournamentControlVersion >= 2) { "Update this table's TV APK to use editable, resumable tournaments." }
            val round = client.request("/tournaments/detail?tournament_id=$id")
            val matches = round.getJSONArray("matches").objects()
            // An explicit match id wins; otherwise the first playable match is taken.
            val match = if (matchId != null) {
                matches.firstOrNull { it.getLong("id") == matchId }
            } else {
                matches.firstOrNull { it.optBoolean("can_play") }
            }
            // An explicitly chosen match must still be playable. An unknown id and an unplayable
            // match both fail here.
            require(match != null && match.optBoolean("can_play")) { "Select a playable match in the current round." }
            val request = JSONObject().put("tournament_id", id).put("tournament_match_id", match.getLong("id"))
            // expected_frame is added only when the caller supplies one. Otherwise the key is left
            // out of the request.
            expectedFrame?.let { request.put("expected_frame", it) }
            client.request("/tournaments/start", request)
        }
        sync(table)
        refreshTournamentLocked(table, id)
    }

}
