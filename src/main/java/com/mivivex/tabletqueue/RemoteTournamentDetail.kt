/*
 * Groups one tournament with its first-round slot values and its bracket matches.
 */
package com.mivivex.tabletqueue

data class RemoteTournamentDetail(
    val tournament: RemoteTournament,
    val firstRoundSlots: List<Long>,
    val matches: List<RemoteTournamentBracketMatch>,
)
