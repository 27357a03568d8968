/*
 * Fetches a table's recovery state and returns the verified result, or null on any failure.
 */
package com.mivivex.tabletqueue.club

import java.util.concurrent.CancellationException

internal suspend fun TabletRecovery.restoreCandidate(table: ClubTable): Triple<Long, String, ClubRestorePreview>? = try {
    val recovery = connections.recoveryRequest(table, "/tablet/recovery")
    // Revisions below the stored minimum are rejected. The minimum is 1 when none is saved.
    require(recovery.getLong("revision") >= prefs.getLong("minimum", 1L))
    verified(recovery, table)
} catch (e: CancellationException) {
    throw e
} catch (_: Exception) {
    null
}
