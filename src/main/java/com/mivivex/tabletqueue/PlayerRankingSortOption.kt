/*
 * Ranking sort criteria, each carrying an English and a French display label.
 */
package com.mivivex.tabletqueue

enum class PlayerRankingSortOption(
    val labelEn: String,
    val labelFr: String
) {
    NAME("Name", "Nom"),
    WINS("Wins", "Victoires"),
    LOSSES("Losses", "Defaites"),
    MAX_BREAK("Max Break", "Serie max"),
    TOURNAMENTS_WON("Tournaments Won", "Tournois gagnes")
}
