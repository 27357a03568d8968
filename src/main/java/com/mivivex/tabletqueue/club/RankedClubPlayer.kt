/*
 * Pairs a club player with their stats and the rank assigned to them.
 */
package com.mivivex.tabletqueue.club

internal data class RankedClubPlayer(val rank: Int, val player: ClubPlayer, val stats: PlayerStats)
