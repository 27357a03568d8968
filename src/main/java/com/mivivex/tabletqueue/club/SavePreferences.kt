/*
 * Validates club preferences and writes each one as a text row in meta, one INSERT OR REPLACE per
 * key. When loyalty is being switched on or off, an entry with the time and the new state is first
 * appended to the JSON array kept under loyalty_changes.
 */
package com.mivivex.tabletqueue.club

import android.database.sqlite.SQLiteDatabase
import org.json.JSONArray
import org.json.JSONObject

internal class SavePreferences(
    private val value: ClubPreferences,
    private val store: ClubStore,
) : (SQLiteDatabase) -> Unit {
    override fun invoke(db: SQLiteDatabase) {
        // validate runs before any write, so rejected values leave meta untouched.
        value.validate()
        // The comparison reads the stored preference, so it must run before the loop below
        // overwrites loyalty_enabled.
        if (value.loyaltyEnabled != store.preferences().loyaltyEnabled) {
            db.execSQL(
                "UPDATE meta SET value=? WHERE key='loyalty_changes'",
                arrayOf(
                    JSONArray(store.meta("loyalty_changes"))
                        .put(
                            JSONObject()
                                .put("at", System.currentTimeMillis())
                                .put("enabled", value.loyaltyEnabled),
                        ).toString(),
                ),
            )
        }
        mapOf(
            "business_start" to value.start.toString(),
            "business_end" to value.end.toString(),
            "business_zone" to value.zone,
            "fee_10_cents" to value.fee10.toString(),
            "fee_12_cents" to value.fee12.toString(),
            "language" to value.language,
            "country" to value.country,
            "currency" to value.currency,
            "expiry_days" to value.expiryDays.toString(),
            "loyalty_enabled" to if (value.loyaltyEnabled) "1" else "0",
        ).forEach { (key, item) ->
            db.execSQL("INSERT OR REPLACE INTO meta(key,value) VALUES(?,?)", arrayOf(key, item))
        }
    }
}
