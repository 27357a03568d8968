/*
 * Shows the live match, lets staff queue waiting players, and lists the queue with
 * drag-to-reorder. The score card reads liveState. It offers winner and undo buttons only while a
 * match is active with both ids known, and otherwise offers a start button for the first two
 * queued players. The four drag values are remembered here and passed, together with rowStepPx and
 * onReorderQueue, to QueueCardLazyListContent. Every change leaves through a callback, and nothing
 * passed in is changed here.
 */
package com.mivivex.tabletqueue

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun DashboardScreen(
    modifier: Modifier,
    liveState: LiveState,
    isMatchActive: Boolean,
    player1Name: String,
    player2Name: String,
    player1Id: Long?,
    player2Id: Long?,
    queue: List<Pair<Long, String>>,
    players: List<RemotePlayer>,
    queueCandidate: Long?,
    onQueueCandidateChange: (Long) -> Unit,
    onStartQueuedMatch: (Long, Long) -> Unit,
    onAddPlayerToQueue: () -> Unit,
    onRequestRemoveQueue: (Int) -> Unit,
    onRemoveQueue: (Int, Long) -> Unit,
    onOpenRecentGames: () -> Unit,
    onEndMatch: (Long) -> Unit,
    onUndoMatch: () -> Unit,
    onReorderQueue: (Int, Int) -> Unit,
    onEndSession: () -> Unit,
) {
    val tc = LocalTabletColors.current
    val haptic = LocalHapticFeedback.current
    // These drag values survive recomposition and are shared with the queue list builder, which is
    // the only code given them.
    val draggingPlayerId = remember { mutableStateOf<Long?>(null) }
    val draggingFromIndex = remember { mutableStateOf<Int?>(null) }
    val draggingTargetIndex = remember { mutableStateOf<Int?>(null) }
    val draggingOffsetPx = remember { mutableStateOf(0f) }
    // One queue row and its gap.
    val rowStepPx = with(LocalDensity.current) { 56.dp.toPx() }
    Column(modifier = modifier, verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Surface(Modifier.fillMaxWidth(), shape = RoundedCornerShape(12.dp), color = tc.darkSurfaceElevated) {
            Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(player1Name, Modifier.weight(1f), color = tc.offWhite, fontWeight = FontWeight.SemiBold)
                    Text("${liveState.player1Score} - ${liveState.player2Score}", color = tc.gold, fontSize = 22.sp, fontWeight = FontWeight.Bold)
                    Text(player2Name, Modifier.weight(1f).padding(start = 12.dp), color = tc.offWhite, fontWeight = FontWeight.SemiBold)
                }
                // Elapsed minutes use integer division, so 119 s shows as 1 min.
                Text(
                    tt("Sets", "Manches") + " ${liveState.player1SetsWon}-${liveState.player2SetsWon} · " + tt("Table", "Table") + " ${liveState.tableSize} · ${liveState.elapsedSeconds / 60} min",
                    color = tc.lightGray, fontSize = 12.sp,
                )
                // Both ids are required because each win button passes the winner's id to
                // onEndMatch.
                if (isMatchActive && player1Id != null && player2Id != null) {
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        Button(onClick = { onEndMatch(player1Id) }) { Text(tt("$player1Name wins", "$player1Name gagne")) }
                        Button(onClick = { onEndMatch(player2Id) }) { Text(tt("$player2Name wins", "$player2Name gagne")) }
                        MiviVexOutlinedButton(tt("Undo", "Annuler"), onUndoMatch)
                    }
                } else if (queue.size >= 2) {
                    // queue holds id and name pairs, and the first two ids start the match. The
                    // size check keeps both indexes in range.
                    Button(onClick = { onStartQueuedMatch(queue[0].first, queue[1].first) }) { Text(tt("Start next match", "Partie suivante")) }
                }
            }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            // A player is offered only if not seated and not already queued, so the picker can't
            // queue someone twice. A null seat id excludes no one.
            val waiting = players.filter { p -> p.id != player1Id && p.id != player2Id && queue.none { it.first == p.id } }
            PlayerPickField(tt("Queue player", "Joueur en attente"), waiting, queueCandidate, onQueueCandidateChange, Modifier.weight(1f))
            // Adding stays disabled until a candidate is picked.
            Button(onClick = onAddPlayerToQueue, enabled = queueCandidate != null) { Text(tt("Add to queue", "Ajouter")) }
        }
        // weight(1f) gives the queue all the height left after the fixed rows.
        LazyColumn(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            // The builder is created with the current drag state and run immediately on this
            // LazyListScope.
            QueueCardLazyListContent(queue, draggingPlayerId, draggingTargetIndex, draggingOffsetPx, haptic, draggingFromIndex, onReorderQueue, rowStepPx, onRequestRemoveQueue)(this)
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            MiviVexOutlinedButton(tt("Recent games", "Parties recentes"), onOpenRecentGames)
            // Ending the session is passed straight to the caller with no confirmation here.
            MiviVexOutlinedButton(tt("End session", "Terminer la session"), onEndSession)
        }
    }
}
