/*
 * Updates the loyalty switch and the points deadline together, then calls expirePoints. When the
 * switch changes, an entry with the given time and the new state is appended to loyalty_changes
 * before loyalty_enabled is updated.
 */
package com.mivivex.tabletqueue.club

import android.database.sqlite.SQLiteDatabase
import org.json.JSONArray
import org.json.JSONObject

internal class SetLoyaltyRule(
    private val days: Int,
    private val store: ClubStore,
    private val enabled: Boolean,
    private val now: Long,
) : (SQLiteDatabase) -> Unit {
    override fun invoke(db: SQLiteDatabase) {
        require(days in 1..3650) {
            "Enter a points deadline from 1 to 3650 days."
        }
        if (store.preferences().loyaltyEnabled != enabled) {
            db.execSQL(
                "UPDATE meta SET value=? WHERE key='loyalty_changes'",
                arrayOf<Any?>(
                    JSONArray(store.meta("loyalty_changes"))
                        .put(
                            JSONObject()
                                .put("at", now)
                                .put("enabled", enabled),
                        ).toString(),
                ),
            )
            db.execSQL(
                "UPDATE meta SET value=? WHERE key='loyalty_enabled'",
                arrayOf<Any?>(if (enabled) "1" else "0"),
            )
        }
        db.execSQL(
            "UPDATE meta SET value=? WHERE key='expiry_days'",
            arrayOf<Any?>(days.toString()),
        )
        // The same now is used for the change log and for expiring points, so both use one moment.
        store.expirePoints(db, now)
    }
}
