/*
 * Shows the outgoing player under a titled panel, labelled by slot, for example Player 2.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

internal class ReplacePlayerDialogCurrent(private val club: ClubSnapshot, private val outgoing: Long, private val slot: Int) {
    @Composable operator fun invoke(scope: ColumnScope) {
        PanelTitle("Current assignment")
        // When no snapshot player matches, it builds a ClubPlayer from the number and nameOf.
        PlayerIdentityRow(club.players.firstOrNull { it.number == outgoing } ?: ClubPlayer(outgoing, nameOf(club, outgoing)), "Player $slot")
    }
}
