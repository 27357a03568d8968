package com.mivivex.tabletqueue.club

/**
 * Odměna člena klubu.
 *
 * @property member  číslo člena, kterému odměna patří
 * @property earned  kdy odměna vznikla
 */
data class ClubReward(
    val id: String,
    val member: Long,
    val status: String,
    val frame: String,
    val device: String,
    val earned: Long,
    val points: Int = 0,
    val priceCents: Long? = null,
    val cycleStarted: Long = 0L,
    /** 0 = bez expirace */
    val expiresAt: Long = 0L,
    val promo: Boolean = false,
    val resetEpoch: Long = 0L,
)
