/*
 * Marks the store as being in legacy recovery and flags this table's price, plus every game stored
 * for its device, with meta keys. Replacing writes make repeat runs leave the same flags. The
 * cutoff uses INSERT OR IGNORE, so the first run's timestamp is kept.
 */
package com.mivivex.tabletqueue.club

import android.database.sqlite.SQLiteDatabase

internal class MarkLegacyRecoveryBlock(private val table: ClubTable) : (SQLiteDatabase) -> Unit {
    override operator fun invoke(db: SQLiteDatabase) {
        db.execSQL("INSERT OR REPLACE INTO meta(key,value) VALUES('legacy_recovery','1')")
        db.execSQL("INSERT OR IGNORE INTO meta(key,value) VALUES('recovery_cutoff',?)",
            arrayOf(System.currentTimeMillis().toString()))
        db.execSQL("INSERT OR REPLACE INTO meta(key,value) VALUES(?, '1')",
            arrayOf("recovery_price:${table.id}"))
        // Each game row for this device gets its own recovery_charge key built from the device and
        // game id.
        db.rawQuery("SELECT id FROM games WHERE device=?", arrayOf(table.device)).use { cursor ->
            while (cursor.moveToNext()) {
                db.execSQL("INSERT OR REPLACE INTO meta(key,value) VALUES(?,'1')",
                    arrayOf("recovery_charge:${table.device}:${cursor.getLong(0)}"))
            }
        }
    }
}
