/*
 * One bracket match, placed by round number and position: either player ID or the winner ID may be
 * null.
 */
package com.mivivex.tabletqueue

data class RemoteTournamentBracketMatch(
    val id: Long,
    val roundNumber: Int,
    val bracketPosition: Int,
    val player1Id: Long?,
    val player2Id: Long?,
    val winnerPlayerId: Long?,
    val state: String,
)
