/*
 * Click handler: with a non-null target it calls startClubTournament with the tournament id and
 * match id, passing a selection-clearing ClearSelectedFromPage as onDone; a null target does
 * nothing.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.runtime.MutableState

internal class PlayOnTableAction(
    private val target: ClubTable?,
    private val c: ClubController,
    private val t: ClubTournament,
    private val matchId: Long,
    private val selected: MutableState<Long?>,
) : () -> Unit {
    override fun invoke() {
        target?.let { table ->
            c.startClubTournament(
                table = table,
                id = t.id,
                matchId = matchId,
                onDone = ClearSelectedFromPage(selected)
            )
        }
    }
}
