/*
 * Builds a ranked player list from a club snapshot, optionally limited to one table. Played, win,
 * loss, draw and best-break totals are tallied from games that are not removed. Players are then
 * filtered by archived state and sorted by the chosen key, with the lowercased name and then the
 * number as tiebreakers.
 */
package com.mivivex.tabletqueue.club

internal fun playerRankings(club: ClubSnapshot, table: String?, archived: Boolean, sort: PlayerRankingSort): List<RankedClubPlayer> {
    val sourceGames = club.games.filter { it.removedAt == 0L && (table == null || it.tableId == table) }
    val stats = mutableMapOf<Long, PlayerStats>()
    sourceGames.forEach { game ->
        listOf(Triple(game.p1, game.break1, game.winner == game.p1), Triple(game.p2, game.break2, game.winner == game.p2)).forEach { (player, maxBreak, won) ->
            val current = stats[player] ?: PlayerStats()
            // A game with winner 0 and no draw adds to played only, counting as neither a win nor
            // a loss.
            stats[player] = PlayerStats(current.played + 1, current.wins + if (!game.draw && won) 1 else 0, current.losses + if (!game.draw && game.winner != 0L && !won) 1 else 0, current.draws + if (game.draw) 1 else 0, maxOf(current.maxBreak, maxBreak))
        }
    }
    fun ClubPlayer.largestBreak() = stats[number]?.maxBreak ?: 0
    val fallback = compareBy<ClubPlayer>({ it.name.lowercase() }, { it.number })
    val comparator = when (sort) {
        PlayerRankingSort.MAX_BREAK -> compareByDescending<ClubPlayer> { it.largestBreak() }.thenByDescending { it.stamps }.then(fallback)
        PlayerRankingSort.LOYALTY_POINTS -> compareByDescending<ClubPlayer> { it.stamps }.thenByDescending { it.largestBreak() }.then(fallback)
        PlayerRankingSort.NAME -> fallback
    }
    // When a table is given, players with no games on it are dropped. Rank is the 1-based sorted
    // position, so tied players still get distinct ranks.
    return club.players
        .filter { it.archived == archived && (table == null || (stats[it.number]?.played ?: 0) > 0) }
        .sortedWith(comparator)
        .mapIndexed { index, player -> RankedClubPlayer(index + 1, player, stats[player.number] ?: PlayerStats()) }
}
