/*
 * Starts a new match on the server with the two chosen players. Once the server accepts it, this
 * switches to the dashboard and resets the local queue and candidate state.
 */
package com.mivivex.tabletqueue

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class StartMatchAction(
    private val scope: CoroutineScope,
    private val server: MutableState<DiscoveredServer?>,
    private val startP1: MutableState<Long?>,
    private val startP2: MutableState<Long?>,
    private val queue: SnapshotStateList<Long>,
    private val screen: MutableState<TabletScreen>,
    private val status: MutableState<String>,
    private val queueCandidate: MutableState<Long?>,
    private val lastError: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        // Returns silently when no server is known or either player slot is empty, so no error is
        // shown in those cases.
        val baseUrl = server.baseUrl() ?: return
        val p1 = startP1.value ?: return
        val p2 = startP2.value ?: return
        scope.launch {
            runCatching {
                // The session starts with an empty waiting queue, which is why the local queue is
                // cleared on success.
                LanApi.startSession(baseUrl, p1, p2, emptyList())
            }.onSuccess {
                screen.value = TabletScreen.DASHBOARD
                status.value = "Match started"
                queue.clear()
                queueCandidate.value = null
                lastError.value = null
            }.onFailure {
                lastError.value = it.message ?: "Failed to start match"
            }
        }
    }
}
