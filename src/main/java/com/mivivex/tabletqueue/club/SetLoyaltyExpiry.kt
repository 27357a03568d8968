/*
 * Sets the loyalty points deadline, which must be from 1 to 3650 days, then calls expirePoints
 * with the current time.
 */
package com.mivivex.tabletqueue.club

import android.database.sqlite.SQLiteDatabase

internal class SetLoyaltyExpiry(
    private val days: Int,
    private val store: ClubStore,
) : (SQLiteDatabase) -> Unit {
    override fun invoke(db: SQLiteDatabase) {
        require(days in 1..3650) {
            "Enter a points deadline from 1 to 3650 days."
        }
        db.execSQL(
            "UPDATE meta SET value=? WHERE key='expiry_days'",
            arrayOf<Any?>(days.toString()),
        )
        store.expirePoints(db, System.currentTimeMillis())
    }
}
