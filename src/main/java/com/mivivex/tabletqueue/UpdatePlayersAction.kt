/*
 * Replaces the two current players of the running session on the server and sends the remaining
 * waiting queue along with them.
 */
package com.mivivex.tabletqueue

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class UpdatePlayersAction(
    private val scope: CoroutineScope,
    private val server: MutableState<DiscoveredServer?>,
    private val lastError: MutableState<String?>,
    private val queue: SnapshotStateList<Long>,
    private val status: MutableState<String>
) : (Long, Long) -> Unit {
    override fun invoke(p1: Long, p2: Long) {
        val baseUrl = server.baseUrl() ?: return
        // Identical ids are rejected with an error message before any network work, while a
        // missing server returns without one.
        if (p1 == p2) {
            lastError.value = "Players must be different"
            return
        }
        scope.launch {
            runCatching {
                // The new current players leave the waiting queue
                queue.removeAll { it == p1 || it == p2 }
                // For queue [3, 5, 8] with players 5 and 9, the request carries [3, 8]. The local
                // list keeps this change whether the call succeeds or fails.
                LanApi.updateSession(baseUrl, p1, p2, queue.toList())
            }.onSuccess {
                status.value = "Current players updated"
                lastError.value = null
            }.onFailure {
                lastError.value = it.message ?: "Failed to update current players"
            }
        }
    }
}
