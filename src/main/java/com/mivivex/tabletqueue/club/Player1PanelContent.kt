/*
 * Draws the Player 1 title and a player picker, and writes each pick into player1.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.remember

@Composable
private fun ColumnScope.Player1Panel(club: ClubSnapshot, player1: MutableLongState, player2: MutableLongState) {
    PanelTitle("Player 1")
    // Excluding player2's id keeps one player out of both seats, and remember(player1) reuses the
    // handler until the state object changes.
    PlayerSelect(
        label = "Player 1",
        selectedPlayerId = player1.longValue,
        players = club.players,
        excludedPlayerIds = listOf(player2.longValue),
        onSelected = remember(player1) { Player1SelectionHandler(player1) },
    )
}
