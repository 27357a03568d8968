/*
 * Maps each row's device-local player id to a club member and creates members as needed. Rows
 * already linked for this device are skipped entirely, so later name or archived changes in the
 * catalog are not applied. An unlinked row reuses a member with the same name key when one exists;
 * otherwise it inserts a new member and links to the returned row id.
 */
package com.mivivex.tabletqueue.club

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase

import com.mivivex.club.PlayerNames

import org.json.JSONArray

private class ImportCatalogBlock(private val rows: JSONArray, private val table: ClubTable) :
    (SQLiteDatabase) -> Unit {
    override operator fun invoke(db: SQLiteDatabase) {
        rows.objects().forEach { row ->
            val id = row.getLong("id")
            val existing = db.rawQuery("SELECT member FROM links WHERE device=? AND local_id=?",
                arrayOf(table.device, id.toString())).use { if (it.moveToFirst()) it.getLong(0) else null }
            if (existing == null) {
                val name = PlayerNames.validate(row.getString("name"))
                val member = db.rawQuery("SELECT number FROM members WHERE name_key=?",
                    arrayOf(PlayerNames.key(name))).use { if (it.moveToFirst()) it.getLong(0) else null } ?: run {
                    db.insertOrThrow("members", null, ContentValues().apply {
                        put("name", name); put("name_key", PlayerNames.key(name)); putNull("photo")
                        // The archived flag is applied only when the member is first created.
                        put("archived", if (row.optBoolean("archived")) 1 else 0)
                    })
                }
                db.execSQL("INSERT INTO links(device,local_id,member) VALUES(?,?,?)", arrayOf(table.device, id, member))
            }
        }
    }
}
