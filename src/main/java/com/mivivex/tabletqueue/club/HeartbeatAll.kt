/*
 * Starts one coroutine per table that fetches a fresh challenge nonce from that table and posts
 * the emergency code with it, then waits for all of them. Each payload lists the selected ids and
 * the devices of the tables with those ids, so every table gets the same selection.
 */
package com.mivivex.tabletqueue.club

import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

import org.json.JSONArray
import org.json.JSONObject

/** Sends the offline emergency code to every table in parallel; a table that fails yields Unit. */
internal suspend fun CoroutineScope.heartbeatAll(tables: List<ClubTable>, license: TabletLicense, emergency: String, selected: Set<String>) =
    tables.map { table ->
        async {
            try {
                val fresh = license.connections.licenseRequest(table, "/health?license_challenge=fresh")
                // getString throws when the nonce is missing, so that table ends in Unit.
                val payload = JSONObject().put("code", emergency).put("nonce", fresh.getString("license_nonce"))
                    .put("table_ids", JSONArray(selected.toList())).put("devices", JSONArray(tables.filter { it.id in selected }.map { it.device }))
                license.connections.licenseRequest(table, "/license/offline-emergency", payload)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Unit
            }
        }
    }.awaitAll()
