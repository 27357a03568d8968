/*
 * Applies a price change requested from the website to a tablet game, at most once per request id.
 * A marker for the id in meta short-circuits replays with the stored adjustment time. Otherwise
 * the game is found by its table:frame key and checked against the values the website last saw. It
 * is then changed through ClubStore.changeGameCharge, and its new adjustedAt is recorded under the
 * marker and returned.
 */
package com.mivivex.tabletqueue.club

import android.database.sqlite.SQLiteDatabase
import java.util.UUID
import org.json.JSONObject

internal class ApplyWebsiteCharge(
    private val request: JSONObject,
    private val store: ClubStore,
    private val now: Long
) : Function1<SQLiteDatabase, Long?> {
    override fun invoke(db: SQLiteDatabase): Long? {
        // Parsing through UUID rejects malformed ids and yields the canonical lowercase form, so
        // differently cased copies of one id share a marker.
        val id = UUID.fromString(request.getString("id")).toString()
        val marker = "web_charge:$id"
        // A request that was already applied returns its recorded adjustment time.
        val previous = db.rawQuery(
            "SELECT value FROM meta WHERE key=?",
            arrayOf(marker)
        ).use { cursor ->
            if (cursor.moveToFirst()) cursor.getString(0).toLong() else null
        }
        if (previous != null) return previous
        val game = store.snapshot(now).games.firstOrNull {
            "${it.tableId}:${it.frame}" == request.getString("game_key")
        } ?: error("Game no longer exists on the tablet.")
        val expected = request.getJSONObject("expected")
        // Any field that differs from the website's view rejects the request. An absent adjustedAt
        // or points value reads as 0, and a JSON null fee matches only a null fee.
        if (game.adjustedAt != expected.optLong("adjustedAt") ||
            game.feeCents != (if (expected.isNull("feeCents")) null
                else expected.getLong("feeCents")) ||
            game.free1 != expected.getBoolean("free1") ||
            game.free2 != expected.getBoolean("free2") ||
            game.points1 != expected.optInt("points1") ||
            game.points2 != expected.optInt("points2")
        ) {
            require(false) {
                "Game charge changed on the tablet. Refresh website history and try again."
            }
        }
        store.changeGameCharge(game, request.getLong("cents"), now)
        // The snapshot is read again to get the adjustment time the change wrote, matched by
        // device and id.
        val adjustedAt = store.snapshot(now).games.first {
            it.device == game.device && it.id == game.id
        }.adjustedAt
        // A plain INSERT is enough because an existing marker has already returned above.
        db.execSQL("INSERT INTO meta(key,value) VALUES(?,?)", arrayOf(marker, "$adjustedAt"))
        return adjustedAt
    }
}
