/*
 * Zero-argument callback that forwards the captured tournament's id to onRefreshTournamentDetail
 * every time it is invoked.
 */
package com.mivivex.tabletqueue

internal class TournamentsScreenSecondBracketRefreshAction(
    private val onRefreshTournamentDetail: (Long) -> Unit,
    private val tournament: RemoteTournament,
) : () -> Unit {
    override fun invoke() {
        onRefreshTournamentDetail(tournament.id)
    }
}
