/*
 * Returns this table's pending pairing token from meta. The first call creates and stores a random
 * UUID, and later calls return that same value until the key is removed.
 */
package com.mivivex.tabletqueue.club

import android.database.sqlite.SQLiteDatabase

import java.util.UUID

private class PairingRequestBlock(private val table: ClubTable) : (SQLiteDatabase) -> String {
    override operator fun invoke(db: SQLiteDatabase): String {
        val key = "pair_pending:${table.id}"
        return db.rawQuery("SELECT value FROM meta WHERE key=?", arrayOf(key)).use {
            if (it.moveToFirst()) it.getString(0) else null
        } ?: UUID.randomUUID().toString().also { value ->
            db.execSQL("INSERT INTO meta(key,value) VALUES(?,?)", arrayOf(key, value))
        }
    }
}
