/*
 * Zeroes every member's loyalty fields once the admin password matches and no table commands are
 * pending. It also bumps the wallet epoch and records when points start counting again.
 */
package com.mivivex.tabletqueue.club

import android.database.sqlite.SQLiteDatabase

internal class ResetLoyaltyWrite(
    private val password: String,
    private val store: ClubStore,
    private val now: Long,
) : (SQLiteDatabase) -> Unit {
    override fun invoke(db: SQLiteDatabase) {
            require(LocalClubAccess.matches(password)) { "Incorrect admin password." }
            require(store.pending().isEmpty()) { "Wait for pending table commands before resetting points." }
            // A stored epoch of 4 becomes 5; a non-numeric value throws before any write.
            val epoch = store.meta("wallet_epoch").toLong() + 1L
            db.execSQL("UPDATE members SET stamps=0,spend_cents=0,cycle_started=0,last_paid=0")
            db.execSQL(
                "INSERT OR REPLACE INTO meta(key,value) VALUES('wallet_epoch',?),('points_since',?)",
                arrayOf(epoch.toString(), now.toString()),
            )
    }
}
