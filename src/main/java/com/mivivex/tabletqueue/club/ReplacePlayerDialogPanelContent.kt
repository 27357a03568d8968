/*
 * Draws the panel that summarizes the new assignment: a title, then the selected player's identity
 * with "Player" and the slot number as the subtitle.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableLongState

internal class ReplacePlayerDialogPanelContent(
    private val club: ClubSnapshot,
    private val slot: Int,
    private val selected: MutableLongState,
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        PanelTitle("New assignment")
        // first throws if no player has the selected number, so this content may only be shown
        // while selected holds a number found in club.players.
        val player =
            club.players.first {
                it.number == selected.longValue
            }
        PlayerIdentityRow(
            player = player,
            subtitle = "Player $slot",
        )
    }
}
