/*
 * Holds one finished table game between two players, with each side's scores, breaks, spend,
 * points and credits, plus two derived values: total points used and whether either side played
 * free.
 */
package com.mivivex.tabletqueue.club

/** One finished game record. */
data class ClubGame(
    val device: String,
    val id: Long,
    val tableId: String,
    val frame: String,
    val p1: Long,
    val p2: Long,
    val score1: Int,
    val score2: Int,
    val winner: Long,
    val draw: Boolean,
    val break1: Int,
    val break2: Int,
    val started: Long,
    val ended: Long,
    val duration: Long,
    val free1: Boolean,
    val free2: Boolean,
    val mode: String,
    val size: String,
    /** Play charge in cents; may be null. */
    val feeCents: Long? = null,
    val spent1: Long = 0,
    val spent2: Long = 0,
    val promo: Boolean = false,
    val points1: Int = 0,
    val points2: Int = 0,
    val payer: Long = 0,
    val removedAt: Long = 0,
    val credited1: Long? = null,
    val credited2: Long? = null,
    val creditCycle1: Long = 0,
    val creditCycle2: Long = 0,
    val adjustedAt: Long = 0,
    val originalFeeCents: Long? = null,
    val chargeUnknown: Boolean = false,
) {
    /**
     * Adds both players' points, so points1 = 3 and points2 = 5 gives 8; with the defaults it is
     * 0.
     */
    val pointsUsed: Int get() = points1 + points2
    /**
     * True when either player's free flag is set, even if the other player paid.
     */
    val isFree: Boolean get() = free1 || free2
}
