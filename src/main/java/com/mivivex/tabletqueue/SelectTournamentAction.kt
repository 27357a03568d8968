/*
 * Binds a tournament to a selection callback; invoking it or calling select passes that tournament
 * on.
 */
package com.mivivex.tabletqueue

internal class SelectTournamentAction(
    private val onSelectTournament: (RemoteTournament) -> Unit,
    private val tournament: RemoteTournament
) : () -> Unit {
    override fun invoke() = select()

    fun select() {
        onSelectTournament(tournament)
    }
}
