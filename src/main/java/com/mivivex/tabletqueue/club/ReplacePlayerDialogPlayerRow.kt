/*
 * Draws one line of the replacement player list and a divider under it. Eligibility is worked out
 * for each player and gates both the row click and the checkbox. Both write the chosen number into
 * the shared selected state and clear the controller message.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Divider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableLongState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

internal class ReplacePlayerDialogPlayerRow(
    private val other: Long,
    private val outgoing: Long,
    private val state: TableState,
    private val table: ClubTable,
    private val c: ClubController,
    private val selected: MutableLongState,
) {
    @Composable
    operator fun invoke(player: ClubPlayer) {
        // A player is eligible only if not archived and neither the current opponent (other) nor
        // the player being replaced (outgoing).
        val eligible =
            !player.archived &&
            player.number != other &&
            player.number != outgoing
        // The first match wins, so an archived opponent reads "Archived". A queued player is still
        // eligible, since the queue only changes the label.
        val status =
            when {
                player.archived -> "Archived"
                player.number == other -> "Current opponent · Not eligible"
                player.number == outgoing -> "Player being replaced"
                player.number in state.queue -> "Waiting on ${table.name}"
                else -> "Available"
            }
        Row(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .clickable(
                        enabled = eligible,
                        onClick = ReplacePlayerDialogPickPlayer(player, c, selected),
                    ),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            PlayerIdentityRow(
                player = player,
                subtitle = status,
                modifier = Modifier.weight(1f),
                enabled = eligible,
            )
            // Checked compares the shared selection with this player, so choosing another player
            // unchecks this box on recomposition.
            Checkbox(
                checked = selected.longValue == player.number,
                enabled = eligible,
                onCheckedChange = ReplacePlayerDialogCheckboxChange(eligible, player, c, selected),
            )
        }
        Divider(color = line)
    }
}
