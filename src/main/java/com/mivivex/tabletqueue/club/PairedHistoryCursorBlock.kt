/*
 * Moves a table's history cursor forward and never back, because MAX keeps the larger of the
 * stored and given values.
 */
package com.mivivex.tabletqueue.club

import android.database.sqlite.SQLiteDatabase

private class PairedHistoryCursorBlock(private val cursor: Long, private val table: ClubTable) :
    (SQLiteDatabase) -> Unit {
    override operator fun invoke(db: SQLiteDatabase) {
        require(cursor >= 0)
        // The update matches both id and device, so a table now paired to another device is left
        // unchanged.
        db.execSQL("UPDATE tables SET cursor=MAX(cursor,?) WHERE id=? AND device=?",
            arrayOf(cursor, table.id, table.device))
    }
}
