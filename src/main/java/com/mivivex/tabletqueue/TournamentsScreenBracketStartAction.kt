/*
 * Zero-argument callback that hands its captured tournament object to onStartTournament each time
 * it runs.
 */
package com.mivivex.tabletqueue

internal class TournamentsScreenBracketStartAction(
    private val onStartTournament: (RemoteTournament) -> Unit,
    private val tournament: RemoteTournament,
) : () -> Unit {
    override fun invoke() {
        onStartTournament(tournament)
    }
}
