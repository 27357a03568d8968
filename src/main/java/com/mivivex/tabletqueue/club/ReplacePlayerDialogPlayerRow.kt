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
    operator fun invoke(p1: ClubPlayer) {
        // Eligible unless archived, equal to other, or equal to outgoing; this gates the row
        // click, the identity row and the checkbox.
        val eligible =
            !p1.archived &&
            p1.number != other &&
            p1.number != outgoing
        // Order matters: archived wins over the other labels, and queue membership is only shown
        // for otherwise eligible players.
        val status =
            when {
                p1.archived -> "Archived"
                p1.number == other -> "Current opponent · Not eligible"
                p1.number == outgoing -> "Player being replaced"
                p1.number in state.queue -> "Waiting on ${table.name}"
                else -> "Available"
            }
        Row(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .clickable(
                        enabled = eligible,
                        onClick = ReplacePlayerDialogPickPlayer(p1, c, selected),
                    ),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            PlayerIdentityRow(
                player = p1,
                subtitle = status,
                modifier = Modifier.weight(1f),
                enabled = eligible,
            )
            // Checked only where the number equals selected, so one pick drives every row.
            Checkbox(
                checked = selected.longValue == p1.number,
                enabled = eligible,
                onCheckedChange = ReplacePlayerDialogCheckboxChange(eligible, p1, c, selected),
            )
        }
        // Drawn after every row, including the last.
        Divider(color = line)
    }
}
