package com.mivivex.tabletqueue.club

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import org.json.JSONObject

class ClubController(
    val store: ClubStore,
    private val _message: MutableStateFlow<String?>,
    private val _lastActionFailed: MutableStateFlow<Boolean>,
    val pending: StateFlow<List<PendingCommand>>,
) {
    internal suspend fun flushPending(
        table: ClubTable,
        api: TableApi,
        propagateRejection: Boolean,
    ): Boolean {
        // Only the first pending command for this table is sent per call. With none queued, this
        // returns false without any request.
        val command = store.pending().firstOrNull { it.tableId == table.id } ?: return false
        val authority = try {
            val response = api.request(command.path, JSONObject(command.payload))
            store.commandDone(
                table,
                command,
                response.optBoolean("cancelled"),
            )
            syncHistory(table, api)
        } catch (error: TableApiException) {
            // Only 4xx responses count as a rejection. Any other failure propagates before
            // commandDone, so the command stays queued for a later flush.
            if (error.status !in 400..499) throw error

            // A rejected command may already show on the table; compare with the server state first.
            val state = TableState.from(api.request("/venue/state"))
            val authority = syncHistory(table, api)
            val existing = store.snapshot().games.any {
                it.device == table.device && it.frame == command.frame
            }
            // A rejected command counts as already applied when the server state or the recorded
            // games show its effect. For replace, the server must be on the same frame, with a
            // revision newer than the expected one and that member in the slot.
            val duplicate = when (command.path) {
                "/venue/start" -> state.active && state.frame == command.frame || existing
                "/venue/finish" -> existing
                "/venue/players/replace" -> {
                    val payload = JSONObject(command.payload)
                    state.frame == command.frame &&
                        state.playersRevision > payload.getLong("expected_revision") &&
                        (if (payload.getInt("slot") == 1) state.p1 else state.p2) == payload.getLong("member_number") ||
                        store.snapshot().games.any {
                            it.device == table.device &&
                            it.frame == command.frame &&
                            (if (payload.getInt("slot") == 1) it.p1 else it.p2) == payload.getLong("member_number")
                        }
                }
                else -> false
            }
            store.commandDone(table, command, duplicate = !duplicate)
            // Only a real rejection overwrites local table state and reports an error.
            // Already-applied commands are absorbed silently.
            if (!duplicate) {
                acceptTableState(table, state, authority)
                _message.value = "${table.name}: ${error.message}"
                _lastActionFailed.value = true
                refresh()
                if (propagateRejection) {
                    throw TableApiException(
                        error.status,
                        "${table.name}: ${error.message}",
                    )
                }
            }
            authority
        }
        refresh()
        return authority
    }

    fun hideBreakRecord(key: String) = action { store.hideBreakRecord(key) }
    fun dismissRecordHeaders(keys: Set<String>) = action { store.dismissRecordHeaders(keys) }
    fun createPlayer(name: String, phone: String?, photo: String?, onCreated: (Long) -> Unit) = action {
        val number = store.savePlayer(null, name, photo, phone)
        refresh()
        // Callbacks run on the main dispatcher after the store write and refresh.
        withContext(Dispatchers.Main) { onCreated(number) }
    }
    fun savePlayer(number: Long?, name: String, photo: String?, onDone: () -> Unit, phone: String? = null) = action {
        store.savePlayer(number, name, photo, phone)
        refresh()
        withContext(Dispatchers.Main) { onDone() }
    }
}
