/*
 * Draws the start-match form: two player pickers that share one player list, and a full-width
 * start button. It keeps no state of its own; the caller holds both selected ids, receives each
 * new pick through its callback and decides through canStart whether the button is usable.
 */
package com.mivivex.tabletqueue

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun StartMatchScreen(
    modifier: Modifier,
    players: List<RemotePlayer>,
    player1Id: Long?,
    player2Id: Long?,
    onPlayer1Changed: (Long) -> Unit,
    onPlayer2Changed: (Long) -> Unit,
    onStartMatch: () -> Unit,
    canStart: Boolean,
) {
    Column(modifier = modifier, verticalArrangement = Arrangement.spacedBy(12.dp)) {
        PlayerPickField(tt("Player 1", "Joueur 1"), players, player1Id, onPlayer1Changed, Modifier.fillMaxWidth())
        PlayerPickField(tt("Player 2", "Joueur 2"), players, player2Id, onPlayer2Changed, Modifier.fillMaxWidth())
        // The button is disabled while canStart is false, and a click only calls onStartMatch, so
        // the caller must check the two picks.
        Button(onClick = onStartMatch, enabled = canStart, modifier = Modifier.fillMaxWidth()) { Text(tt("Start match", "Commencer")) }
    }
}
