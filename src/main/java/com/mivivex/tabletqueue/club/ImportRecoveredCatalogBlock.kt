/*
 * Imports a recovered player catalog, keeping recovered member numbers where it can. A row's
 * number is honoured only when it is at least 10 and its venue_id matches this store. A member
 * found by number wins over one found by name, and a new member is inserted only when neither
 * lookup finds one. Links are replaced, so an existing mapping for the same device and local id is
 * rewritten.
 */
package com.mivivex.tabletqueue.club

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase

import com.mivivex.club.PlayerNames

import org.json.JSONArray

internal class ImportRecoveredCatalogBlock(
    private val rows: JSONArray,
    private val table: ClubTable,
    private val store: ClubStore,
) : (SQLiteDatabase) -> Unit {
    override operator fun invoke(db: SQLiteDatabase) {
        rows.objects().forEach { row ->
            val localId = row.getLong("id")
            val name = PlayerNames.validate(row.getString("name"))
            val nameKey = PlayerNames.key(name)
            // optLong gives 0 for a missing number, so rows without one fail the threshold and
            // fall back to name matching.
            val preferredNumber = row.optLong("number").takeIf {
                it >= 10L &&
                    row.optString("venue_id") == store.venueId
            }

            val byName = db.rawQuery(
                "SELECT number FROM members WHERE name_key=?",
                arrayOf(nameKey),
            ).use { if (it.moveToFirst()) it.getLong(0) else null }
            val byNumber = preferredNumber?.let { number ->
                db.rawQuery(
                    "SELECT number FROM members WHERE number=?",
                    arrayOf(number.toString()),
                ).use { if (it.moveToFirst()) it.getLong(0) else null }
            }
            // Example: a row with number 12 whose name key belongs to member 15 throws; if the
            // name matches member 12, or matches no one, the import goes on.
            require(preferredNumber == null || byName == null || byName == preferredNumber) {
                "Recovered player numbers conflict. Keep the TVs unchanged and contact CueWorks."
            }

            // If number 12 exists under another name and no name matches, the row still links to
            // member 12.
            val member = byNumber ?: byName ?: run {
                db.insertOrThrow("members", null, ContentValues().apply {
                    preferredNumber?.let { put("number", it) }
                    put("name", name); put("name_key", nameKey); putNull("photo")
                    put("archived", if (row.optBoolean("archived")) 1 else 0)
                })
            }
            db.execSQL(
                "INSERT OR REPLACE INTO links(device,local_id,member) VALUES(?,?,?)",
                arrayOf(table.device, localId, member),
            )
        }
    }
}
