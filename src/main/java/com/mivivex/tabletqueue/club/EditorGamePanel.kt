/*
 * Renders one game's two player slots in the tournament editor, reading and writing the members
 * list shared through membersState. Game g owns slots 2g and 2g+1. Locked slots show their fixed
 * player, and other slots offer a picker whose choice EditorSlotSelect writes back.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/** Panel for choosing the two players of one game in the tournament editor. */
internal class EditorGamePanel(
    private val game: Int,
    private val locked: Set<Int>,
    private val club: ClubSnapshot,
    private val membersState: MutableState<List<Long>>,
    private val countState: MutableIntState,
) {
    @Composable
    fun ColumnScope.Content() {
        // A count of 2 gives "Final". Otherwise games below count/4 form the left bracket: with a
        // count of 8, games 0 and 1 are left and games 2 and 3 are right.
        PanelTitle(
            "${
                if (countState.intValue == 2) "Final"
                else if (game < countState.intValue / 4) "Left bracket" else "Right bracket"
            } · Game ${game + 1}"
        )
        for (slot in (game * 2)..(game * 2 + 1)) {
            if (slot in locked) {
                val player = club.players.firstOrNull { it.number == membersState.value[slot] }
                // No row is drawn when the stored id matches no club player's number.
                if (player != null) PlayerIdentityRow(player, "Started match · position locked")
            } else {
                // The fourth argument collects the ids in every locked slot of the list, not only
                // this game's.
                PlayerSelect(
                    if (slot % 2 == 0) "Player 1" else "Player 2",
                    membersState.value[slot],
                    club.players,
                    locked.map { membersState.value[it] },
                    onSelected = EditorSlotSelect(membersState, slot)
                )
            }
            // The separator appears only after the first slot of the pair.
            if (slot % 2 == 0) UiText(ct("VS", "CONTRE"), color = muted, fontSize = 12.sp, fontWeight = FontWeight.Bold)
        }
    }
}
