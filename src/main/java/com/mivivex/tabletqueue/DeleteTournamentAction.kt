/*
 * Binds a tournament to a delete callback; invoking it or calling delete hands that tournament
 * over.
 */
package com.mivivex.tabletqueue

internal class DeleteTournamentAction(
    private val onDeleteTournament: (RemoteTournament) -> Unit,
    private val tournament: RemoteTournament
) : () -> Unit {
    override fun invoke() = delete()

    fun delete() {
        onDeleteTournament(tournament)
    }
}
