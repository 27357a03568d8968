/*
 * Stores one key/value pair in the meta table as a database action, replacing any row already
 * saved under the key.
 */
package com.mivivex.tabletqueue.club

import android.database.sqlite.SQLiteDatabase

internal class ClubStoreSetMetaAction(
    private val key: String,
    private val value: String
) : (SQLiteDatabase) -> Unit {
    override fun invoke(db: SQLiteDatabase) {
        db.execSQL("INSERT OR REPLACE INTO meta(key,value) VALUES(?,?)", arrayOf(key, value))
    }
}
