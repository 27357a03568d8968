/*
 * Validates a table's name, TV address and device, then creates or updates its row in tables. The
 * device is fixed once a row exists: it may not belong to another table and may not change for
 * this id. Saving also deletes any removed_table marker for this id from meta.
 */
package com.mivivex.tabletqueue.club

import android.database.sqlite.SQLiteDatabase

internal class SaveTable(
    private val table: ClubTable,
    private val store: ClubStore,
) : (SQLiteDatabase) -> Unit {
    override fun invoke(db: SQLiteDatabase) {
        require(table.name.trim().length in 1..40) {
            "Use a table name between 1 and 40 characters."
        }
        require(table.port in 1..65535 && table.host.isNotBlank()) {
            "Enter a valid TV address and port."
        }
        val deviceTaken = db.rawQuery(
            "SELECT id FROM tables WHERE device=? AND id!=?",
            arrayOf(table.device, table.id),
        ).use { it.moveToFirst() }
        require(!deviceTaken) {
            "This TV already belongs to another table in your club."
        }
        val existingDevice = db.rawQuery(
            "SELECT device FROM tables WHERE id=?",
            arrayOf(table.id),
        ).use { cursor -> if (cursor.moveToFirst()) cursor.getString(0) else null }
        require(existingDevice == null || existingDevice == table.device) {
            "A table cannot be silently reassigned to another TV."
        }
        // INSERT OR IGNORE only creates a missing row, with cursor starting at 0. The UPDATE below
        // then sets the editable columns for new and existing rows alike.
        db.execSQL(
            "INSERT OR IGNORE INTO tables(id,name,device,host,port,code,cursor) VALUES(?,?,?,?,?,?,0)",
            arrayOf<Any?>(
                table.id,
                table.name.trim(),
                table.device,
                table.host,
                table.port,
                table.code,
            ),
        )
        // COALESCE keeps a price that is already set. Only a null regular_price is filled, with
        // the table's own price or else the club's fee12.
        db.execSQL(
            "UPDATE tables SET name=?,host=?,port=?,code=?,regular_price=COALESCE(regular_price,?) WHERE id=?",
            arrayOf<Any?>(
                table.name.trim(),
                table.host,
                table.port,
                table.code,
                table.regularPrice ?: store.preferences().fee12,
                table.id,
            ),
        )
        db.execSQL(
            "DELETE FROM meta WHERE key=?",
            arrayOf<Any?>("removed_table:${table.id}"),
        )
    }
}
