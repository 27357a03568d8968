package com.mivivex.tabletqueue.club

import android.os.SystemClock

import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

/**
 * Asks every table of the batch for a fresh challenge nonce. Tables that answer
 * with a valid nonce are returned together with the local time of the answer;
 * tables that fail or answer otherwise are left out.
 */
internal suspend fun CoroutineScope.findFresh(
    batch: List<ClubTable>,
    license: TabletLicense,
    monthlyCapable: ConcurrentHashMap<String, Boolean>,
): List<Triple<ClubTable, String, Long>> =
    batch.map { table ->
        async {
            try {
                val response = license.connections.licenseRequest(table, "/health?license_challenge=fresh")
                val freshNonce = response.optString("license_nonce")
                // Remembers whether the table supports monthly access.
                monthlyCapable[table.device] = response.optInt("monthly_access_version") == 1
                // Only 64 lowercase hex characters (32 bytes) pass, and a missing nonce ("")
                // fails. elapsedRealtime is monotonic and ignores wall-clock changes.
                if (freshNonce.matches(Regex("[a-f0-9]{64}")) &&
                    response.optInt("entitlements_version") >= 1) Triple(table, freshNonce, SystemClock.elapsedRealtime())
                else null
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                null
            }
        }
    }.awaitAll().filterNotNull()
