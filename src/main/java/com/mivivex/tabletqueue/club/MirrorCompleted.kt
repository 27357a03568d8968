/*
 * Sends a snapshot to each reachable table in parallel, with the semaphore capping how many run at
 * once. It returns the devices confirmed at the given revision.
 */
package com.mivivex.tabletqueue.club

import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.sync.Semaphore
import org.json.JSONObject

internal suspend fun CoroutineScope.mirrorCompleted(
    recovery: TabletRecovery,
    limit: Semaphore,
    revision: Long,
    snapshot: JSONObject,
): List<String> = recovery.store.snapshot().tables.filter(recovery.reachable).map { table ->
    async {
    limit.acquire()
    try {
        val acknowledged = recovery.acknowledged[table.device]
            // A device that already acknowledged this revision counts without a new request.
            if (acknowledged == revision) return@async table.device
        try {
            val result = recovery.connections.recoveryRequest(table, "/tablet/recovery", snapshot)
            // A reply with any other revision throws, so that device is dropped.
            require(result.getLong("revision") == revision)
            table.device
        } catch (e: CancellationException) {
            throw e
        } catch (_: Exception) {
            null
        }
    } finally {
        limit.release()
    }
    }
}.awaitAll().filterNotNull()
