/*
 * Records, as one database write, whether a table is running and on which frame, and returns true
 * only when it stores a changed activity entry. It first checks that the table is online and still
 * bound to the same device. For a running table it then caches a price quote per device and frame.
 * Last, it writes the per-table activity entry with a change mark.
 */
package com.mivivex.tabletqueue.club

import android.database.sqlite.SQLiteDatabase
import org.json.JSONObject

internal class RecordTableActivityWrite(
    private val state: TableState,
    private val store: ClubStore,
    private val expected: ClubTable,
    private val now: Long,
) : (SQLiteDatabase) -> Boolean {
    /**
     * Returns false without writing when the table is offline, running with a blank frame, or
     * unchanged since the last entry; throws if the saved table's device differs.
     */
    override fun invoke(db: SQLiteDatabase): Boolean {
            if (!state.online) return false
            val current = store.table(expected.id)
            require(current != null && current.device == expected.device) { "The saved table connection changed. Reopen this table." }
            val running = state.active
            if (running && state.frame.isBlank()) return false
            // A stopped table stores an empty frame, so repeated stops compare equal and write
            // nothing.
            val frame = if (running) state.frame else ""
            if (running) {
                val key = "frame_price:${current.device}"
                val price = runCatching { JSONObject(store.meta(key)) }.getOrNull()
                // A missing or unparsable cached entry gives null, which forces a fresh quote; a
                // cached matching frame skips it.
                if (price?.optString("frame") != frame) {
                    // Prices from the game's start time when positive, otherwise from now.
                    val quote = current.quote(state.started.takeIf { it > 0L } ?: now, store.preferences())
                    db.execSQL(
                        "INSERT OR REPLACE INTO meta(key,value) VALUES(?,?)",
                        arrayOf(key, JSONObject().put("frame", frame).put("cents", quote.cents).put("promo", quote.promo).toString()),
                    )
                }
            }
            val key = "web_activity:${current.id}"
            val previous = runCatching { JSONObject(store.meta(key)) }.getOrNull()
            if (previous != null && previous.optBoolean("running") == running && previous.optString("frame") == frame) return false
            // Keeps the change mark strictly increasing even if the clock goes back.
            val mark = maxOf(now, previous?.let { it.optLong("changedAt") + 1L } ?: 0L)
            db.execSQL(
                "INSERT OR REPLACE INTO meta(key,value) VALUES(?,?)",
                arrayOf(key, JSONObject().put("running", running).put("changedAt", mark).put("frame", frame).toString()),
            )
            return true
    }
}
