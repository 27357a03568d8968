/*
 * Queues one command for a table in the pending table and, for start or finish commands that spend
 * a member's points, charges those points first. A table with a command already pending is
 * rejected before anything else is read or written. The redemption path checks loyalty settings,
 * that the game is neither cancelled nor already saved, that no listed player holds an open
 * reward, and that the fee still matches what the caller expects. It then deducts points and
 * records an assigned reward bound to the frame. The pending row is written last, so a failed
 * require throws before any command is queued.
 */
package com.mivivex.tabletqueue.club

import android.database.sqlite.SQLiteDatabase

import org.json.JSONObject

import java.util.UUID

private class EnqueueBlock(private val table: ClubTable, private val path: String, private val redeemMember: Long?, private val store: ClubStore, private val body: JSONObject, private val frame: String, private val members: List<Long>, private val pricingAt: Long, private val expectedFee: Long?, private val now: Long) : (SQLiteDatabase) -> Unit {
    override operator fun invoke(db: SQLiteDatabase) {
        // Any existing row for this table id blocks the command, which allows at most one pending
        // command per table.
        db.rawQuery("SELECT table_id FROM pending WHERE table_id=?", arrayOf(table.id)).use {
            require(!it.moveToFirst()) { "Wait for the previous table command to finish." }
        }
        if (path in listOf("/venue/start", "/venue/finish") && redeemMember != null) {
            require(store.loyaltyAllowed() && store.preferences().loyaltyEnabled) { "Loyalty is disabled in Club settings." }
            require(!body.optBoolean("cancel")) { "Cancelled games cannot spend points." }
            // A saved game is identified by the device and frame pair, so points cannot be spent
            // on a frame that is already stored.
            db.rawQuery("SELECT 1 FROM games WHERE device=? AND frame=?", arrayOf(table.device, frame)).use {
                require(!it.moveToFirst()) { "This game is already saved." }
            }
            require(redeemMember in members) { "Select the player who is using points." }
            // Every listed player is checked, not only the redeemer, so nobody in the game can
            // have a reserved or assigned reward at the same time.
            members.forEach { number ->
                db.rawQuery("SELECT 1 FROM rewards WHERE member=? AND status IN ('reserved','assigned')",
                    arrayOf(number.toString())).use {
                    require(!it.moveToFirst()) { "Resolve the player's existing free-game reservation first." }
                }
            }
            // The table is reloaded from the store, so the quote uses current table data rather
            // than the instance passed in.
            val current = store.table(table.id) ?: error("Table no longer exists.")
            val price = current.quote(pricingAt, store.preferences())
            val fee = price.cents
            // A null expectedFee never equals the computed fee, so redemption always needs the fee
            // the caller showed.
            require(expectedFee == fee) { "The table price changed. Review the points cost and try again." }
            val pointsCost = SpendingLoyalty.redemptionCost(fee)
            require(pointsCost > 0) { "This table already has a zero game fee." }
            // Expiry runs before the balance is read, so points that have lapsed by now cannot be
            // spent.
            store.expirePoints(db, now)
            val balance = db.rawQuery("SELECT spend_cents,cycle_started,archived FROM members WHERE number=?",
                arrayOf("$redeemMember")).use {
                require(it.moveToFirst() && it.getInt(2) == 0) { "Choose an active club player." }
                it.getLong(0) to it.getLong(1)
            }
            // Each point is worth 1000 spend cents.
            val required = pointsCost * SpendingLoyalty.CENTS_PER_POINT
            // A cycle_started of zero or less counts as having no usable wallet, even when
            // spend_cents is high enough.
            require(balance.first >= required && balance.second > 0) { "Not enough unexpired points for this table." }
            // Example: a cost of 3 points needs 3000 cents. A balance of 4500 leaves 1500, which
            // stores 1 stamp.
            val remaining = balance.first - required
            // Stamps are recomputed from the remaining cents with integer division, so any
            // leftover below one point is kept in spend_cents only.
            db.execSQL("UPDATE members SET spend_cents=?,stamps=? WHERE number=?",
                arrayOf(remaining, remaining / SpendingLoyalty.CENTS_PER_POINT, redeemMember))
            // The reward records the wallet cycle it was paid from, a deadline worked out from
            // that cycle and expiryDays, the promo flag and the current wallet epoch.
            db.execSQL("INSERT INTO rewards(id,member,status,frame,device,earned,points_cost,price_cents,wallet_cycle,expires_at,promo,reset_epoch) VALUES(?,?,'assigned',?,?,?,?,?,?,?,?,?)",
                arrayOf(UUID.randomUUID().toString(), redeemMember, frame, table.device, now,
                    pointsCost, fee, balance.second,
                    SpendingLoyalty.deadline(balance.second, store.preferences().expiryDays),
                    if (price.promo) 1 else 0, store.meta("wallet_epoch").toLong()))
        } else if (path == "/venue/start" && store.loyaltyAllowed() && store.preferences().loyaltyEnabled) {
            // Only zero-cost reservations are bound to this frame and device; paid reservations
            // stay reserved.
            members.forEach { number ->
                db.execSQL("UPDATE rewards SET status='assigned',frame=?,device=? " +
                    "WHERE member=? AND status='reserved' AND points_cost=0",
                    arrayOf(frame, table.device, number))
            }
        }
        // The whole request body is stored as the payload, along with the frame and path.
        db.execSQL("INSERT INTO pending(table_id,frame,path,payload) VALUES(?,?,?,?)", arrayOf(table.id, frame, path, body.toString()))
    }
}
