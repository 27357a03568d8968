/*
 * Removes a game from history in one write. It checks the admin password and gets a removal quote
 * from the store, which may refuse with a throw before anything changes. It then rolls back member
 * spend, settles the rewards tied to the game's device and frame, and marks the game removed.
 */
package com.mivivex.tabletqueue.club

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase

internal class RemoveGameWrite(
    private val password: String,
    private val store: ClubStore,
    private val expected: ClubGame,
    private val legacyEarners: Set<Long>,
    private val now: Long,
) : (SQLiteDatabase) -> Unit {
    override fun invoke(db: SQLiteDatabase) {
            require(LocalClubAccess.matches(password)) { "Incorrect admin password." }
            val quote = store.removalQuote(expected, legacyEarners, now)
            val game = quote.game
            require(quote.canRemove) { "The earned points have already been spent. Removal would make a balance negative." }
            // Stamps are rederived from the new spend by integer division, so they stay in step
            // with spend_cents.
            for (change in quote.changes) {
                db.execSQL(
                    "UPDATE members SET spend_cents=?,stamps=?,cycle_started=? WHERE number=?",
                    arrayOf(change.after, change.after / SpendingLoyalty.CENTS_PER_POINT, change.cycle, change.member),
                )
            }
            // Paid rewards redeemed on this game become refunded. Free ones (points_cost 0) return
            // to available with frame and device cleared.
            db.execSQL(
                "UPDATE rewards SET status='refunded' WHERE device=? AND frame=? AND points_cost>0 AND status='redeemed'",
                arrayOf(game.device, game.frame),
            )
            db.execSQL(
                "UPDATE rewards SET status='available',frame='',device='' " +
                    "WHERE device=? AND frame=? AND points_cost=0 AND status='redeemed'",
                arrayOf(game.device, game.frame),
            )
            val values = ContentValues().apply { put("removed_at", now) }
            // Matching removed_at=0 makes a second removal update zero rows and throw.
            check(
                db.update(
                    "games",
                    values,
                    "device=? AND id=? AND removed_at=0",
                    arrayOf(game.device, game.id.toString()),
                ) == 1,
            ) { "This history record changed. Open it again." }
            // Clears the cycle start only for players left with zero spend and no assigned paid
            // reward.
            db.execSQL(
                "UPDATE members SET cycle_started=0 WHERE number IN (?,?) AND spend_cents=0 " +
                    "AND NOT EXISTS(SELECT 1 FROM rewards WHERE member=members.number AND points_cost>0 AND status='assigned')",
                arrayOf(game.p1, game.p2),
            )
    }
}
