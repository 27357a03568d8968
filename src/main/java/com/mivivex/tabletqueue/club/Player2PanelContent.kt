/*
 * Draws the Player 2 title and a player picker, and writes each pick into player2.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.remember

@Composable
private fun ColumnScope.Player2Panel(club: ClubSnapshot, player1: MutableLongState, player2: MutableLongState) {
    PanelTitle("Player 2")
    // Excluding player1's id keeps one player out of both seats, and remember(player2) reuses the
    // handler until the state object changes.
    PlayerSelect(
        label = "Player 2",
        selectedPlayerId = player2.longValue,
        players = club.players,
        excludedPlayerIds = listOf(player1.longValue),
        onSelected = remember(player2) { Player2SelectionHandler(player2) },
    )
}
