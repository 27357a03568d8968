/*
 * Adds the player held in the queue candidate state to the end of the waiting queue and sends the
 * updated queue to the server. It does nothing when no candidate is set.
 */
package com.mivivex.tabletqueue

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import kotlinx.coroutines.CoroutineScope

internal class EnqueueCandidateAction(
    private val queue: SnapshotStateList<Long>,
    private val queueCandidate: MutableState<Long?>,
    private val session: MutableState<SessionState>,
    private val scope: CoroutineScope,
    private val server: MutableState<DiscoveredServer?>,
    private val status: MutableState<String>,
    private val lastError: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        val candidate = queueCandidate.value ?: return
        // Players currently at the table are not queued
        if (candidate == session.value.player1Id || candidate == session.value.player2Id) return
        // Duplicates are skipped, so adding an id that is already waiting leaves the queue
        // unchanged and sends no sync.
        if (queue.contains(candidate)) return
        queue.add(candidate)
        syncQueue(scope, server, queue, session, status, lastError)
    }
}
