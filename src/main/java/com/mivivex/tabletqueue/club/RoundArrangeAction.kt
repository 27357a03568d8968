/*
 * Submits the edited slot order for one round, together with the revision read from detail, and
 * passes onDismiss through to the controller call.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.runtime.MutableState
import org.json.JSONObject

internal class RoundArrangeAction(
    private val table: ClubTable?,
    private val controller: ClubController,
    private val id: Long,
    private val detail: JSONObject,
    private val round: Int,
    private val onDismiss: () -> Unit,
    private val slotsState: MutableState<List<Long>>,
) : () -> Unit {
    override fun invoke() {
        // A null table chooses the club round call. Otherwise the tournament call, which also
        // receives the table, is used.
        if (table == null)
            controller.arrangeClubRound(id, detail.getLong("revision"), round, slotsState.value, onDismiss)
        else controller.arrangeTournamentRound(
            table,
            id,
            detail.getLong("revision"),
            round,
            slotsState.value,
            onDismiss
        )
    }
}
