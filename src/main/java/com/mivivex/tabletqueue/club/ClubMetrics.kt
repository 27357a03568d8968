package com.mivivex.tabletqueue.club

/** Aggregated figures for one report window. */
data class ClubMetrics(
    val window: ReportWindow,
    val games: List<ClubGame>,
    val previousGames: Int,
    val revenue: Long,
    val previousRevenue: Long,
    val activePlayers: Int,
    val totalPlayers: Int,
    val revenueGrowth: Double,
    val gamesGrowth: Double,
)
