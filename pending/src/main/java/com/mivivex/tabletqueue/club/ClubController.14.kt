package com.mivivex.tabletqueue.club

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

class ClubController {
    private val _tournaments = MutableStateFlow<Map<String, List<JSONObject>>>(emptyMap())

    private suspend fun refreshTournamentLocked(table: ClubTable, id: Long) {
        withContext(Dispatchers.IO) {
            refreshTournamentLockedIo(table, id)
        }
    }

    fun createTournament(
        table: ClubTable,
        name: String,
        members: List<Long>,
        sets: Int,
        onDone: () -> Unit,
        finalSets: Int = sets
    ) =
        saveTournament(table, null, null, name, members, sets, finalSets, onDone)

    fun saveTournament(
        table: ClubTable,
        id: Long?,
        revision: Long?,
        name: String,
        members: List<Long>,
        sets: Int,
        finalSets: Int,
        onDone: () -> Unit
    ) =
        action {
            requireTournaments()
            // Runs before the table lock, so bad input never reaches the table. The bracket must
            // have 2, 4, 8, 16 or 32 slots, each a different id of at least 10.
            require(members.size in setOf(2, 4, 8, 16, 32) && members.distinct().size == members.size && members.all { it >= 10L }) { "Assign every bracket slot to a different player." }
            // Both targets must be odd, from 1 to 99. For example, 3 or 5 pass and 4 fails.
            require(sets in 1..99 && sets % 2 == 1 && finalSets in 1..99 && finalSets % 2 == 1) { "Choose a valid frame target." }
            lock(table).withLock {
                val c = client(table)
                // Tables on an older TV build cannot manage tournaments.
                require(
                    c.request("/health").optInt("tournament_control_version") >= 2
                ) { "Update this table's TV APK before creating or editing tournaments." }
                syncRoster(table, c)
                val body = JSONObject().put("name", name.trim())
                    .put("player_count", members.size)
                    .put("sets_total", sets)
                    .put("final_sets_total", finalSets)
                    .put("slots", JSONArray(members.map { store.localId(table.device, it) }))
                // A null id means create; otherwise upsert, with revision sent as
                // expected_revision.
                id?.let { body.put("tournament_id", it) }
                revision?.let { body.put("expected_revision", it) }
                c.request(if (id == null) "/tournaments/create" else "/tournaments/upsert", body)
                // Replaces only this table's list and keeps other tables' entries.
                _tournaments.update {
                    val map = it.toMutableMap()
                    map[table.id] = objects(
                        c.request("/tournaments").getJSONArray("tournaments")
                    )
                    map
                }
            }
            id?.let { refreshTournamentLocked(table, it) }
            // Reached only if no step above threw.
            withContext(Dispatchers.Main) { onDone() }
        }
}
