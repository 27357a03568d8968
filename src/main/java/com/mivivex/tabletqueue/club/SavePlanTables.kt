/*
 * Stores the set of active plan table ids as a JSON array in meta; sorting makes equal sets
 * produce the same text.
 */
package com.mivivex.tabletqueue.club

import android.database.sqlite.SQLiteDatabase
import org.json.JSONArray

internal class SavePlanTables(
    private val ids: Set<String>,
) : (SQLiteDatabase) -> Unit {
    override fun invoke(db: SQLiteDatabase) {
        db.execSQL(
            "INSERT OR REPLACE INTO meta(key,value) VALUES('plan_active_tables',?)",
            arrayOf<Any?>(JSONArray(ids.sorted()).toString()),
        )
    }
}
