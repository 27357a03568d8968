/*
 * Renders the two slots of one round game, where index i owns slots 2i and 2i+1 of the shared
 * slotsState list. Open slots get a picker whose choice RoundSlotSwap writes back into that list.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class RoundGamePanel(
    private val index: Int,
    private val locked: Set<Int>,
    private val club: ClubSnapshot,
    private val slotsState: MutableState<List<Long>>,
    private val entrants: Set<Long>,
) {
    @Composable
    fun ColumnScope.Content() {
        PanelTitle("Game ${index + 1}")
        for
            (slot in (index * 2)..(index * 2 + 1)) {
            if (slot in locked) {
                // A locked slot whose id matches no club player is skipped without drawing any
                // row.
                val player = club.players.firstOrNull { it.number == slotsState.value[slot] } ?: continue
                PlayerIdentityRow(player, "Locked")
                continue
            }
            // The picker offers only club players whose number is in entrants.
            PlayerSelect(
                if (slot % 2 == 0) "Player 1" else "Player 2",
                slotsState.value[slot],
                club.players.filter { it.number in entrants },
                locked.map { slotsState.value[it] },
                onSelected = RoundSlotSwap(slotsState, slot)
            )
        }
    }
}
