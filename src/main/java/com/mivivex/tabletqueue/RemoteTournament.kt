/*
 * Immutable tournament summary: status is a plain string, both set counts default to one and other
 * counts to zero.
 */
package com.mivivex.tabletqueue

data class RemoteTournament(
    val id: Long,
    val name: String,
    val status: String,
    val playerCount: Int = 0,
    val totalRounds: Int = 0,
    val setsTotal: Int = 1,
    val setsToWin: Int = 1,
)
