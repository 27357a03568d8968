/*
 * Stores, for one device, the link from each row's local_id to its member number, replacing any
 * row it conflicts with. A row missing either field throws from getLong.
 */
package com.mivivex.tabletqueue.club

import android.database.sqlite.SQLiteDatabase
import org.json.JSONArray

internal class SaveLinks(
    private val rows: JSONArray,
    private val device: String,
) : (SQLiteDatabase) -> Unit {
    override fun invoke(db: SQLiteDatabase) {
        rows.objects().forEach { row ->
            db.execSQL(
                "INSERT OR REPLACE INTO links(device,local_id,member) VALUES(?,?,?)",
                arrayOf<Any?>(device, row.getLong("local_id"), row.getLong("number")),
            )
        }
    }
}
