/*
 * Holds one player's club record; spendCents defaults to stamps times SpendingLoyalty's
 * cents-per-point rate.
 */
package com.mivivex.tabletqueue.club

data class ClubPlayer(
    val number: Long,
    val name: String,
    val photo: String? = null,
    val archived: Boolean = false,
    val stamps: Int = 0,
    val spendCents: Long = stamps * SpendingLoyalty.CENTS_PER_POINT,
    val cycleStarted: Long = 0,
    val lastPaid: Long = 0,
    val phone: String? = null,
)
