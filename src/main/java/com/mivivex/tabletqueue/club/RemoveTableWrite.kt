/*
 * Removes a table after checking the admin password, that the table keeps its device and is not
 * already removed, and that no pending commands target it. It then records the removal time,
 * deletes any pending pairing entry and drops the table from a saved plan list.
 */
package com.mivivex.tabletqueue.club

import android.database.sqlite.SQLiteDatabase

internal class RemoveTableWrite(
    private val password: String,
    private val store: ClubStore,
    private val expected: ClubTable,
) : (SQLiteDatabase) -> Unit {
    override fun invoke(db: SQLiteDatabase) {
            require(LocalClubAccess.matches(password)) { "Incorrect admin password." }
            val current = store.table(expected.id)
            require(current?.device == expected.device && !store.isTableRemoved(expected.id)) {
                "This table has already been removed or changed."
            }
            require(store.pending().none { it.tableId == expected.id }) {
                "Resolve this table's pending commands before removing it."
            }
            db.execSQL(
                "INSERT OR REPLACE INTO meta(key,value) VALUES(?,?)",
                arrayOf("removed_table:${expected.id}", System.currentTimeMillis().toString()),
            )
            db.execSQL("DELETE FROM meta WHERE key=?", arrayOf("pair_pending:${expected.id}"))
            // Writes nothing when no plan list is saved.
            store.preferredPlanTables()?.let { plan -> store.savePlanTables(plan - expected.id) }
    }
}
