/*
 * For each table that answered a fresh challenge, updates its stored lease and sends the new lease
 * to it, all tables in parallel.
 */
package com.mivivex.tabletqueue.club

import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

import org.json.JSONObject

internal suspend fun CoroutineScope.refreshAll(fresh: List<Triple<ClubTable, String, Long>>, license: TabletLicense, lease: String) =
    fresh.map { (table, _, _) ->
        async {
            // The lease is kept only while the gate is active and permits this table; otherwise
            // any stored lease is removed, but the lease is still sent.
            if (license.gate.active() && license.gate.permitsTable(table.id))
                license.tvApprovals.edit().putString(table.device, lease).apply()
            else
                license.tvApprovals.edit().remove(table.device).apply()
            try {
                license.connections.licenseRequest(table, "/license", JSONObject().put("lease", lease))
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Unit
            }
        }
    }.awaitAll()
