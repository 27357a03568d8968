/*
 * Holds a player's match counts and highest break, each defaulting to zero.
 */
package com.mivivex.tabletqueue.club

data class PlayerStats(
    val played: Int = 0,
    val wins: Int = 0,
    val losses: Int = 0,
    val draws: Int = 0,
    val maxBreak: Int = 0,
)
