/*
 * Asks a discovered TV for a legacy challenge and builds a table from the reply, or null on
 * mismatch or any failure.
 */
package com.mivivex.tabletqueue.club

import java.util.concurrent.CancellationException
import org.json.JSONObject

internal suspend fun TabletRecovery.probeTable(tv: DiscoveredTv): Pair<ClubTable, JSONObject>? = try {
    val table = ClubTable("recovery-probe", "Recovered table", tv.device, tv.host, tv.port, tv.code)
    val answer = direct(table, "/tablet/legacy/challenge", null)
    // The reply must name the saved session venue, or the store's venue id if none is saved.
    if (answer.getString("venue") != prefs.getString("session_venue", store.venueId)) null
    else table.copy(id = answer.getString("table"), name = answer.optString("name").ifBlank { "Recovered table" }.take(40)) to answer
} catch (e: CancellationException) {
    throw e
} catch (_: Exception) {
    null
}
