/*
 * Saves a player through ClubStore.savePlayer and carries over the phone number already stored for
 * an existing member. A null number, or a number with no members row, passes a null phone.
 */
package com.mivivex.tabletqueue.club

import android.database.sqlite.SQLiteDatabase

internal class SavePlayer(
    private val number: Long?,
    private val store: ClubStore,
    private val rawName: String,
    private val photo: String,
) : (SQLiteDatabase) -> Long? {
    override fun invoke(db: SQLiteDatabase): Long? {
        var preservedPhone: String? = null
        if (number != null) {
            db.rawQuery("SELECT phone FROM members WHERE number=?", arrayOf(number.toString()))
                .use { cursor ->
                    if (cursor.moveToFirst()) preservedPhone = cursor.getString(0)
                }
        }
        return store.savePlayer(db, number, rawName, photo, preservedPhone)
    }
}
