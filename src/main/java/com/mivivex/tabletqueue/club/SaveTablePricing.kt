/*
 * Validates and writes a table's regular price, promo price, promo switch and promo schedule,
 * storing the schedule as JSON text. Any recovery_price entry in meta for the table is deleted
 * first.
 */
package com.mivivex.tabletqueue.club

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase

internal class SaveTablePricing(
    private val id: String,
    private val regular: Long,
    private val promo: Long?,
    private val enabled: Boolean,
    private val schedule: PromoSchedule?,
    private val store: ClubStore,
) : (SQLiteDatabase) -> Unit {
    override fun invoke(db: SQLiteDatabase) {
        db.delete("meta", "key=?", arrayOf("recovery_price:$id"))
        // Both prices must lie in 0..100,000,000. A promo can be enabled only with both a price
        // and a schedule, and the schedule is checked against the club's time zone.
        require(
            regular in 0..100_000_000 &&
                (promo == null || promo in 0..100_000_000),
        ) { "Enter valid table prices." }
        require(!enabled || (promo != null && schedule != null)) {
            "Set a promo price and schedule before enabling it."
        }
        schedule?.validate(store.preferences().zone)
        val values = ContentValues().apply {
            put("regular_price", regular)
            put("promo_price", promo)
            put("promo_enabled", if (enabled) 1 else 0)
            put("promo_schedule", schedule?.json()?.toString())
        }
        // Exactly one row must change, so an unknown id throws.
        require(db.update("tables", values, "id=?", arrayOf(id)) == 1) {
            "Table no longer exists."
        }
    }
}
