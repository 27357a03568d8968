package com.mivivex.tabletqueue.club

import android.content.Context
import android.net.Uri
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import org.json.JSONObject

// Members used here but declared in other parts of the class:
//   private fun requireTournaments()
//   fun client(table: ClubTable): TableApi
//   fun lock(table: ClubTable): Mutex
//   fun action(onError: ((String) -> Unit)?, flag: Boolean, block: suspend () -> Unit)
//   suspend fun sync(table: ClubTable)
//   suspend fun restoreData(data: String, flag: Boolean, name: String?)
//   val store: ClubStore
class ClubController(private val context: Context) {
    val _message = MutableStateFlow("")

    private val _tournaments = MutableStateFlow<Map<String, List<JSONObject>>>(emptyMap())

    val _tournamentDetails = MutableStateFlow<Map<String, JSONObject>>(emptyMap())

    val _tournamentErrors = MutableStateFlow<Map<String, String>>(emptyMap())

    fun deleteTournament(table: ClubTable, id: Long, onDone: () -> Unit) = action {
        requireTournaments()
        lock(table).withLock {
            val data = client(table).removeTournament(id)
            // The returned list replaces only this table's entry, and other tables keep theirs.
            _tournaments.update { it + (table.id to data) }
            // The detail and error maps are keyed "tableId:tournamentId". For example, table 3
            // with tournament 17 gives "3:17", so only that tournament's entries are dropped.
            val key = "${table.id}:$id"
            _tournamentDetails.update { it - key }
            _tournamentErrors.update { it - key }
        }
        _message.value = "Tournament deleted. Other tables and regular-game history are unchanged."
        withContext(Dispatchers.Main) { onDone() }
        // Sync runs after the lock is released and after onDone, so the callback does not wait for
        // it.
        sync(table)
    }

    fun tableSize(table: ClubTable, size: String) = action {
        lock(table).withLock {
            client(table).request("/settings/table-size", JSONObject().put("table_size", size))
        }
        sync(table)
    }

    fun export(
        uri: Uri,
        onDone: () -> Unit = {},
        onError: (String) -> Unit = {}
    ) = action(onError) {
        // The "wt" mode truncates the target, so a shorter backup never leaves stale bytes from an
        // earlier, longer file.
        val output = context.contentResolver.openOutputStream(uri, "wt")
            ?: error("Could not open backup file.")
        // The use block closes the writer and output stream even when the write throws.
        BufferedWriter(OutputStreamWriter(output, Charsets.UTF_8)).use {
            it.write(store.exportBackup())
        }
        _message.value = "Full club backup saved, including player IDs, tables, history and loyalty."
        withContext(Dispatchers.Main) { onDone() }
    }

    fun restore(
        uri: Uri,
        onDone: () -> Unit = {},
        onError: (String) -> Unit = {}
    ) = action(onError) {
        val input = context.contentResolver.openInputStream(uri)
            ?: error("Could not read backup file.")
        val data = BufferedReader(
            InputStreamReader(input, Charsets.UTF_8)
        ).use { it.readText() }
        restoreData(data, false)
        withContext(Dispatchers.Main) { onDone() }
    }

}
