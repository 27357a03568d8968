/*
 * Rewrites the price of one recorded game within the given database, undoing its old loyalty
 * effects and crediting the new price. It re-reads the game and insists that it still equals the
 * caller's copy and has no pending table command. For regular games it reverses earned points and
 * redeemed rewards. It then picks the loser as payer, credits them while the loyalty cycle is
 * still open, and updates the games row, which must match exactly one live record.
 */
package com.mivivex.tabletqueue.club

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import kotlin.jvm.functions.Function1

private class ChangeGameCharge(
    private val cents: Long,
    private val store: ClubStore,
    private val now: Long,
    private val expected: ClubGame
) : Function1<SQLiteDatabase, Unit> {
    override fun invoke(db: SQLiteDatabase) {
        // Prices are in cents, so the upper bound is 1,000,000.00; negative values are rejected
        // here, which leaves cents <= 0 below meaning exactly zero.
        require(cents in 0L..100_000_000L) { "Enter a valid game price." }
        val game = store.snapshot(now).games.firstOrNull {
            it.device == expected.device && it.id == expected.id
        } ?: error("Game no longer exists.")
        // Any difference from the record the caller was shown, including a newer adjustedAt,
        // aborts the change.
        require(game == expected) { "This history record changed. Open it again." }
        db.delete("meta", "key=?", arrayOf("recovery_charge:${expected.device}:${expected.id}"))
        // Changing a game while a command for its table and frame is still pending is refused.
        require(store.pending().none { it.tableId == game.tableId && it.frame == game.frame }) {
            "Wait for the pending table command before changing this game."
        }
        if (game.isRegular) {
            // The removal quote gives the member balances as if this game had never earned points;
            // if they cannot be restored, the change stops.
            val quote = store.removalQuote(game, emptySet(), now)
            require(quote.canRemove) {
                "The original earned points have already been spent. " +
                    "Restore the available balance before changing this charge."
            }
            // Stamps are recomputed from the restored spend, so they stay consistent with
            // spend_cents.
            quote.changes.forEach { change ->
                db.execSQL(
                    "UPDATE members SET spend_cents=?,stamps=?,cycle_started=? WHERE number=?",
                    arrayOf(
                        change.after,
                        change.after / SpendingLoyalty.CENTS_PER_POINT,
                        change.cycle,
                        change.member
                    )
                )
            }
            // Rewards bought with points for this frame are marked refunded.
            db.execSQL(
                "UPDATE rewards SET status='refunded' WHERE device=? AND frame=? AND points_cost>0 AND status='redeemed'",
                arrayOf(game.device, game.frame)
            )
            // Free rewards redeemed on this frame become available again and are detached from the
            // device and frame.
            db.execSQL(
                "UPDATE rewards SET status='available',frame='',device='' WHERE device=? AND frame=? AND points_cost=0 AND status='redeemed'",
                arrayOf(game.device, game.frame)
            )
        }
        // The loser pays: if p1 won, p2 is the payer. A zero price, a draw or a winner that
        // matches neither player leaves the payer at 0.
        val payer = when {
            cents <= 0L || game.draw -> 0L
            game.winner == game.p1 -> game.p2
            game.winner == game.p2 -> game.p1
            else -> 0L
        }
        val payerCycle = if (payer == game.p1) game.creditCycle1 else game.creditCycle2
        // The payer's recorded credit cycle is used, falling back to the game's end time when none
        // is stored.
        val cycleStart = payerCycle.takeIf { it > 0 } ?: game.ended
        // Credit is given only for regular games ended after loyalty was enabled and after
        // points_since, and only before the cycle's expiry deadline.
        val eligible = game.isRegular && store.loyaltyEnabledAt(game.ended) &&
            game.ended >= store.meta("points_since").toLong() &&
            now < SpendingLoyalty.deadline(cycleStart, store.preferences().expiryDays)
        val credit1 = if (eligible && payer == game.p1) cents else 0L
        val credit2 = if (eligible && payer == game.p2) cents else 0L
        // Both players go through credit, even with 0 cents; a returned cycle replaces the stored
        // one only when it is positive.
        val cycle1 = store.credit(db, game.p1, credit1, game.ended)
        val cycle2 = store.credit(db, game.p2, credit2, game.ended)
        val values = ContentValues().apply {
            put("original_fee", game.originalFeeCents ?: game.feeCents)
            put("fee_cents", cents)
            // The adjustment time always moves forward: with now=5000 and adjustedAt=5000 it
            // becomes 5001, so stale copies fail the equality checks.
            put("adjusted_at", maxOf(now, game.adjustedAt + 1))
            // A zero price marks the game as free for player 1; the old points awards are cleared.
            put("free1", if (cents == 0L) 1 else 0)
            put("free2", 0)
            put("points1", 0)
            put("points2", 0)
            put("payer", payer)
            put("spent1", cents.takeIf { game.isRegular && payer == game.p1 } ?: 0L)
            put("spent2", cents.takeIf { game.isRegular && payer == game.p2 } ?: 0L)
            put("credited1", credit1)
            put("credited2", credit2)
            put("credit_cycle1", cycle1.takeIf { it > 0 } ?: game.creditCycle1)
            put("credit_cycle2", cycle2.takeIf { it > 0 } ?: game.creditCycle2)
        }
        // Only rows that have not been removed are updated; anything other than exactly one row
        // counts as a vanished game.
        val changed = db.update(
            "games",
            values,
            "device=? AND id=? AND removed_at=0",
            arrayOf(game.device, game.id.toString())
        )
        if (changed != 1) error("Game no longer exists.")
    }
}
