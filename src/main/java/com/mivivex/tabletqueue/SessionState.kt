/*
 * Holds one immutable snapshot of a play session: the two player ids, the waiting queue, optional
 * tournament fields and set scores.
 */
package com.mivivex.tabletqueue

/**
 * Every field has a default, so SessionState() is inactive, in "quick" mode, with no players, an
 * empty queue, one set and no sets won.
 */
data class SessionState(
    val isActive: Boolean = false,
    val mode: String = "quick",
    val player1Id: Long? = null,
    val player2Id: Long? = null,
    val queueIds: List<Long> = emptyList(),
    val tournamentId: Long? = null,
    val tournamentRound: Int? = null,
    val tournamentMatchId: Long? = null,
    val tournamentSetsTotal: Int = 1,
    val tournamentSetsToWin: Int = 1,
    val player1SetsWon: Int = 0,
    val player2SetsWon: Int = 0,
    val updatedAt: Long = 0L
)
