/*
 * Immutable player record: the image URI is optional and every tally defaults to zero.
 */
package com.mivivex.tabletqueue

data class RemotePlayer(
    val id: Long,
    val name: String,
    val imageUri: String? = null,
    val wins: Int = 0,
    val losses: Int = 0,
    val draws: Int = 0,
    val maxBreak: Int = 0,
    val tournamentsWon: Int = 0,
)
