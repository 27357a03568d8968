/*
 * Scans for TVs and probes them concurrently, returning only the probes that produced a table.
 */
package com.mivivex.tabletqueue.club

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import org.json.JSONObject

internal suspend fun CoroutineScope.legacyProbes(recovery: TabletRecovery): List<Pair<ClubTable, JSONObject>> {
    val tvs = recovery.scan()
    // Only the first 32 scan results are probed.
    val probes = tvs.take(32).map { tv -> async { recovery.probeTable(tv) } }
    return probes.awaitAll().filterNotNull()
}
