/*
 * Renews the lease stored for one table's device by posting a heartbeat; if the answer is not
 * active or the call fails, the same lease is posted to the cached endpoint.
 */
package com.mivivex.tabletqueue.club

import java.util.concurrent.CancellationException

import org.json.JSONObject

internal suspend fun heartbeatLease(license: TabletLicense, table: ClubTable) {
    try {
        // With no stored lease there is nothing to renew.
        val lease = license.tvApprovals.getString(table.device, null) ?: return
        val body = JSONObject().put("lease", lease)
        val active = try {
            license.connections.licenseRequest(table, "/license/heartbeat", body).optBoolean("active")
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            false
        }
        if (!active) license.connections.licenseRequest(table, "/license/cached", body)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        // A table that cannot be reached is skipped.
    }
}
