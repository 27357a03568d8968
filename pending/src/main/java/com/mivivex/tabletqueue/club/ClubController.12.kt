package com.mivivex.tabletqueue.club

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

// The club tournament, queue and round operations of ClubController.
// It sends a table's waiting queue, loads tournaments, and saves, deletes or arranges club tournaments and rounds.
// Members used here but declared in other parts of the class:
//   suspend fun confirmTableState(table: ClubTable, api: TableApi, historyChanged: Boolean): Boolean
//   val packageAccess: ProductPackage
//   fun requireTournaments()
//   fun client(table: ClubTable): TableApi
//   fun lock(table: ClubTable): Mutex
//   fun refresh()
//   fun action(handler: Function1 = default, flag: Boolean = default, block: suspend () -> Unit)
//   suspend fun syncRoster(table: ClubTable, api: TableApi): Boolean
//   suspend fun flushPending(table: ClubTable, api: TableApi, flag: Boolean = default): Boolean
internal class ClubController(
    val store: ClubStore,
) {
    private val _tournaments = MutableStateFlow<Map<String, List<JSONObject>>>(emptyMap())

    fun queue(
        table: ClubTable,
        frame: String,
        queue: List<Long>,
        onDone: () -> Unit,
    ) = action {
        // Checked before the lock, so the table is never touched without the waiting-queue
        // package.
        require(packageAccess.tabletQueue) { "The waiting queue is available with Club and above." }
        val mutex = lock(table)
        // The per-table lock keeps roster sync, storing the request, the flush and the state check
        // from interleaving with other work that holds lock(table).
        mutex.withLock {
            val apiClient = client(table)
            // Its result is ignored, so the queue is stored even when the sync returns false.
            syncRoster(table, apiClient)
            store.enqueue(
                table,
                frame,
                "/venue/queue",
                JSONObject().put("frame_id", frame).put("queue", JSONArray(queue)),
            )
            // Runs after the request is stored and before the flush.
            refresh()
            val historyChanged = flushPending(table, apiClient)
            confirmTableState(table, apiClient, historyChanged)
        }
        // Runs on the main thread after the lock is released, and only if no step above threw.
        withContext(Dispatchers.Main) { onDone() }
    }

    fun loadTournaments(table: ClubTable) = action {
        requireTournaments()
        // Replaces only this table's list, and keeps other tables' entries.
        _tournaments.update { it + (table.id to objects(client(table).request("/tournaments").getJSONArray("tournaments"))) }
    }

    fun saveClubTournament(
        id: Long?,
        revision: Long?,
        name: String,
        members: List<Long>,
        sets: Int,
        finalSets: Int,
        onDone: () -> Unit,
    ) = action {
        requireTournaments()
        store.saveClubTournament(id, revision, name, members, sets, finalSets)
        refresh()
        withContext(Dispatchers.Main) { onDone() }
    }

    fun deleteClubTournament(id: Long, revision: Long, onDone: () -> Unit) = action {
        requireTournaments()
        store.deleteClubTournament(id, revision)
        refresh()
        withContext(Dispatchers.Main) { onDone() }
    }

    fun arrangeClubRound(
        id: Long,
        revision: Long,
        round: Int,
        members: List<Long>,
        onDone: () -> Unit,
    ) = action {
        store.arrangeClubRound(id, revision, round, members)
        refresh()
        withContext(Dispatchers.Main) { onDone() }
    }

}
