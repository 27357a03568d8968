/*
 * Replaces the player on one side of a live table and sends the change to that table's TV. All
 * tables are synced first, then the table's cached state must be online. Under the table's lock,
 * it re-reads the TV state and checks it against the caller's frame and players revision, then
 * queues the replace command and pushes it. onDone runs on the main dispatcher only if no require
 * or call throws.
 */
package com.mivivex.tabletqueue.club

import java.util.UUID

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

import org.json.JSONArray
import org.json.JSONObject

internal suspend fun ClubController.replacePlayerSuspend(
    slot: Int,
    t: ClubTable,
    member: Long,
    frame: String,
    rev: Long,
    onDone: () -> Unit,
) {
    require(slot in 1..2 && store.directory().any { it.number == member && !it.archived }) {
        "Choose an active club player."
    }
    // With supervisorScope, one table's failed sync does not cancel the other tables' syncs.
    supervisorScope { _club.value.tables.map { launch { sync(it) } }.joinAll() }
    val current = _states.value[t.id]
    require(current != null && current.online) { "Reconnect this TV before changing a player." }
    lock(t).withLock {
        val client = client(t)
        val state = TableState.from(client.request("/venue/state"))
        require(state.active && state.frame == frame && state.playersRevision == rev) {
            "The game or players changed. Reopen the player selector."
        }
        require(state.canReplacePlayers) { "Update this TV scoreboard app to replace live players." }
        // For slot 2 with p1 = 7 and member 12, this gives [7, 12], and the next check rejects a
        // pair like [7, 7].
        val resulting = if (slot == 1) listOf(member, state.p2) else listOf(state.p1, member)
        require(resulting[0] != resulting[1]) { "This player already occupies the other side." }
        val payload = JSONObject()
            .put("frame_id", frame)
            .put("command_id", UUID.randomUUID().toString())
            .put("expected_revision", rev)
            .put("slot", slot)
            .put("member_number", member)
            .put("resulting_members", JSONArray(resulting))
        store.enqueue(t, frame, "/venue/players/replace", payload)
        refresh()
        val flushed = flushPending(t, client)
        confirmTableState(t, client, flushed)
    }
    withContext(Dispatchers.Main) { onDone() }
}
