/*
 * Moves one queue entry to a new position and sends the reordered queue to the server.
 */
package com.mivivex.tabletqueue

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import kotlinx.coroutines.CoroutineScope

internal class QueueMoveAction(
    private val queue: SnapshotStateList<Long>,
    private val scope: CoroutineScope,
    private val server: MutableState<DiscoveredServer?>,
    private val session: MutableState<SessionState>,
    private val status: MutableState<String>,
    private val lastError: MutableState<String?>
) : (Int, Int) -> Unit {
    override fun invoke(from: Int, to: Int) {
        if (from !in queue.indices || to !in queue.indices || from == to) return
        val item = queue.removeAt(from)
        // The insert uses the index after removal: for [a, b, c], moving 0 to 2 first leaves [b,
        // c], then gives [b, c, a].
        queue.add(to, item)
        syncQueue(scope, server, queue, session, status, lastError)
    }
}
