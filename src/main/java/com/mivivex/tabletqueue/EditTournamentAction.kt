/*
 * Binds a tournament to an edit callback; invoking it or calling edit hands that tournament over.
 */
package com.mivivex.tabletqueue

internal class EditTournamentAction(
    private val onEditTournament: (RemoteTournament) -> Unit,
    private val tournament: RemoteTournament
) : () -> Unit {
    override fun invoke() = edit()

    fun edit() {
        onEditTournament(tournament)
    }
}
