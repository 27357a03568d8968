/*
 * Holds one immutable snapshot of the live match shown on screen, including names, scores, current
 * breaks, sets, elapsed time and queue size.
 */
package com.mivivex.tabletqueue

/**
 * Defaults describe an idle table: inactive, dash names, zero scores, no active player and 147
 * points left.
 */
data class LiveState(
    val isActive: Boolean = false,
    val player1Name: String = "-",
    val player2Name: String = "-",
    val player1Score: Int = 0,
    val player2Score: Int = 0,
    val activePlayerNumber: Int? = null,
    val currentBreakPlayer1: Int = 0,
    val currentBreakPlayer2: Int = 0,
    val highestBreakInMatch: Int = 0,
    val pointsLeftTo147: Int = 147,
    val elapsedSeconds: Long = 0,
    val queueCount: Int = 0,
    val tableSize: String = "12ft",
    val player1SetsWon: Int = 0,
    val player2SetsWon: Int = 0,
    val setsToWin: Int = 1,
    val setsTotal: Int = 1,
    val updatedAt: Long = 0
)
