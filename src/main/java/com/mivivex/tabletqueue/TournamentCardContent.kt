/*
 * Renders one tournament as a compact card: a single-line name, a row of status and size figures,
 * then a row of three action buttons. The tournament and three callbacks are fixed at
 * construction, and the composable invoke() reads only those fields and the tablet colour set. The
 * card does not select, edit or delete anything itself; each button hands the same captured
 * tournament back to its callback.
 */
package com.mivivex.tabletqueue

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Card to display a remote tournament
 */
class TournamentCardContent(
    private val tournament: RemoteTournament,
    private val onSelectTournament: (RemoteTournament) -> Unit,
    private val onEditTournament: (RemoteTournament) -> Unit,
    private val onDeleteTournament: (RemoteTournament) -> Unit,
) {
    /**
     * Called as card() from a composable context, so the card is drawn again whenever its caller
     * recomposes.
     */
    @Composable
    operator fun invoke() {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 12.dp, vertical = 8.dp)
        ) {
            // Long names are cut to one line and end in an ellipsis rather than pushing the rows
            // below.
            Text(
                tournament.name,
                color = LocalTabletColors.current.offWhite,
                fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            Spacer(modifier = Modifier.height(2.dp))
            Row(
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Only the first character is uppercased and underscores remain, so "in_progress"
                // shows as "In_progress"; an empty status stays empty.
                val statusText = tournament.status.replaceFirstChar { it.uppercase() }
                // Orange is chosen only for the exact string "in_progress"; every other status,
                // including unknown ones, is shown in green.
                Text(
                    statusText,
                    color = if (tournament.status == "in_progress") LocalTabletColors.current.warningOrange else LocalTabletColors.current.successGreen,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.SemiBold
                )
                Text(
                    "${tournament.playerCount} players",
                    color = LocalTabletColors.current.lightGray,
                    fontSize = 11.sp
                )
                Text(
                    "${tournament.totalRounds} rounds",
                    color = LocalTabletColors.current.lightGray,
                    fontSize = 11.sp
                )
                // With setsTotal 5 and setsToWin 3 this reads "5 sets (to 3)".
                Text(
                    "${tournament.setsTotal} sets (to ${tournament.setsToWin})",
                    color = LocalTabletColors.current.lightGray,
                    fontSize = 11.sp
                )
            }
            Spacer(modifier = Modifier.height(6.dp))
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Each click lambda passes the tournament captured at construction, so a card
                // built from an older value reports that older value.
                FilledTonalButton(
                    onClick = {
                        onSelectTournament(tournament)
                    }
                ) {
                    Text("Continue")
                }
                FilledTonalButton(
                    onClick = {
                        onEditTournament(tournament)
                    }
                ) {
                    Text("Edit")
                }
                FilledTonalButton(
                    onClick = {
                        onDeleteTournament(tournament)
                    }
                ) {
                    Text("Delete")
                }
            }
        }
    }
}
