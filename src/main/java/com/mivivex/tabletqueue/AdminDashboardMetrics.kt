/*
 * Holds totals for a chosen period beside its comparison period, with growth percentages for
 * revenue and games.
 */
package com.mivivex.tabletqueue

internal data class AdminDashboardMetrics(
    val periodLabel: String,
    val compareLabel: String,
    val totalRevenue: Double,
    val totalGames: Int,
    val totalPlayers: Int,
    val activePlayers: Int,
    val compareRevenue: Double,
    val compareGames: Int,
    val revenueGrowthPercent: Double,
    val gamesGrowthPercent: Double,
)
