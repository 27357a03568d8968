package com.mivivex.tabletqueue.club

import android.app.Application
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.sync.withLock
import org.json.JSONObject

class ClubController(application: Application) {
    /** Durable venue commands; list order is replay order. */
    val store = ClubStore(application)

    /** Durable table writes visible to the operator. */
    val pending: StateFlow<List<PendingCommand>> = store.observe()

    fun finish(table: ClubTable, frame: String, winner: Long, next: Boolean, cancel: Boolean = false, onDone: () -> Unit, redeemMember: Long? = null, expectedFee: Long? = null) = action {
        // Per-table lock keeps the state check, enqueue and flush for one table from interleaving.
        lock(table).withLock {
            val now = System.currentTimeMillis()
            val startedAt: Long
            val players: List<Long>
            if (redeemMember == null) {
                startedAt = now
                players = emptyList()
            } else {
                require(!cancel) { "Cancelled games cannot spend points." }
                val current = client(table)
                val state = TableState.from(current.request("/venue/state"))
                // Points are spent only on the live, non-tournament frame that was named.
                require(state.active && state.frame == frame && !state.mode.contains("tournament", ignoreCase = true)) { "Reopen the current regular game before using points." }
                // A start time of zero or less falls back to the current time.
                startedAt = state.started.takeIf { it > 0 } ?: now
                players = listOf(state.p1, state.p2)
            }
            val body = JSONObject()
                .put("frame_id", frame)
                .put("winner_number", winner)
                .put("next", next)
                .put("cancel", cancel)
            // The command is stored before it is sent, then flushed in queue order.
            store.enqueue(table, frame, "/venue/finish", body, players, redeemMember, expectedFee, startedActiveFrame = startedAt)
            refresh()
            val changed = flushPending(table, client(table))
            confirmTableState(table, client(table), changed)
        }
        // Runs on the main thread, only after the lock block finishes without throwing.
        withContext(Dispatchers.Main) { onDone() }
    }

    fun finishAllGames(table: ClubTable, expected: TableState, onDone: () -> Unit) = action {
        lock(table).withLock {
            // Finishing all games requires an empty queue for this table, so it cannot run behind
            // an older command.
            require(store.pending().none { it.tableId == table.id }) { "Wait for the previous table command to finish." }
            val client = client(table)
            val current = TableState.from(client.request("/venue/state"))
            require(current.active && current.frame == expected.frame && current.playersRevision == expected.playersRevision && current.p1 == expected.p1 && current.p2 == expected.p2) {
                "This game changed. Close the confirmation and try again."
            }
            require(!current.mode.contains("tournament", ignoreCase = true)) { "Finish tournament frames with the TV controls." }
            // A game without any score is cancelled; a scored game needs the TV scoreboard to be ready.
            val cancel = current.score1 == 0 && current.score2 == 0
            require(cancel || current.ready) { "Wait for the TV scoreboard before finishing this game." }
            // A tied score sends winner 0.
            val winner = when {
                current.score1 > current.score2 -> current.p1
                current.score2 > current.score1 -> current.p2
                else -> 0L
            }
            val body = JSONObject()
                .put("frame_id", current.frame)
                .put("winner_number", winner)
                .put("next", false)
                .put("cancel", cancel)
            store.enqueue(table, current.frame, "/venue/finish", body)
            refresh()
            val changed = flushPending(table, client)
            confirmTableState(table, client, changed)
        }
        withContext(Dispatchers.Main) { onDone() }
    }

    fun replacePlayer(table: ClubTable, frame: String, revision: Long, slot: Int, member: Long, onDone: () -> Unit) = action {
        lock(table).withLock {
            val client = client(table)
            val current = TableState.from(client.request("/venue/state"))
            if (!current.active || current.frame != frame || current.playersRevision != revision) error("The player list changed. Refresh the table first.")
            // Team best-of lets a member appear twice only when slot and member number fall on the
            // same side of 1..2: slot 1 with member 2 passes, slot 1 with member 5 does not.
            val duplicateAllowed = if (current.mode.contains("team_best_of", ignoreCase = true)) (slot in 1..2) == (member in 1..2) else false
            // The slot being replaced is left out, so slot 1 is checked against p2 only and a
            // member may be put back in their own slot.
            require(duplicateAllowed || member !in listOf(current.p1, current.p2).filterIndexed { index, _ -> index + 1 != slot }) { "That member is already at the table." }
            // Only one queued player replacement per table at a time.
            require(store.pending().none { it.tableId == table.id && it.path == "/venue/players" }) { "Replay the current replacement before queuing another." }
            val body = JSONObject().put("frame_id", frame).put("expected_revision", revision).put("slot", slot).put("member_number", member)
            store.enqueue(table, frame, "/venue/players", body, listOf(member))
            refresh()
            val changed = flushPending(table, client)
            confirmTableState(table, client, changed)
        }
        withContext(Dispatchers.Main) { onDone() }
    }

}
