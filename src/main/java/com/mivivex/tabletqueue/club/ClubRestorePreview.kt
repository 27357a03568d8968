/*
 * Holds the player, table and game counts of a backup beside the current ones.
 */
package com.mivivex.tabletqueue.club

data class ClubRestorePreview(
    internal val backup: String,
    internal val revision: String,
    val players: Int,
    val tables: Int,
    val games: Int,
    val currentPlayers: Int,
    val currentTables: Int,
    val currentGames: Int
)
