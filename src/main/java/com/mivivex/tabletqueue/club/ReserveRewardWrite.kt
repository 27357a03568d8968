/*
 * Reserves or releases a member's free game. Releasing returns any reserved zero-cost reward to
 * available. Reserving needs loyalty allowed and enabled, and refuses a member who already has a
 * reserved or assigned reward. It then reserves the earliest-earned available one.
 */
package com.mivivex.tabletqueue.club

import android.database.sqlite.SQLiteDatabase

internal class ReserveRewardWrite(
    private val reserve: Boolean,
    private val member: Long,
    private val store: ClubStore,
) : (SQLiteDatabase) -> Unit {
    override fun invoke(db: SQLiteDatabase) {
            // Releasing skips the loyalty check and is a no-op when no row matches.
            if (!reserve) {
                db.execSQL(
                    "UPDATE rewards SET status='available' WHERE member=? AND points_cost=0 AND status='reserved'",
                    arrayOf(member),
                )
            } else {
                require(store.loyaltyAllowed() && store.preferences().loyaltyEnabled) {
                    "Loyalty is disabled in Club settings."
                }
                val reserved = db.rawQuery(
                    "SELECT id FROM rewards WHERE member=? AND status IN ('reserved','assigned')",
                    arrayOf(member.toString()),
                ).use { it.moveToFirst() }
                require(!reserved) { "This player already has a free game reserved." }
                val id =
                    db.rawQuery(
                        "SELECT id FROM rewards WHERE member=? AND status='available' ORDER BY earned LIMIT 1",
                        arrayOf(member.toString()),
                    ).use { cursor -> if (cursor.moveToFirst()) cursor.getString(0) else null }
                require(id != null) { "No free games available yet." }
                db.execSQL("UPDATE rewards SET status='reserved' WHERE id=?", arrayOf(id))
            }
    }
}
