/*
 * Pairs a table under the poll lock, rechecking licensing around the pairing when polling is on.
 * It then refreshes and syncs the table, and calls onDone on the main thread only if the table
 * comes up online.
 */
package com.mivivex.tabletqueue.club

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

internal suspend fun ClubController.connectTable(
    code: String,
    existing: ClubTable?,
    name: String,
    gameFee: Long,
    onDone: () -> Unit,
) {
    require(gameFee in 0L..100_000_000L) { "Enter a valid game fee with up to two decimals." }
    pollLock.withLock {
        if (pollEnabled) {
            licensing.refresh(true)
            require(licensing.active.value) { licensing.detail.value.toString() }
        }
        val limit = packageAccess.tableLimit
        // A null limit means no cap; with a limit of 3 and 3 active tables, the new table is
        // paired inactive.
        val willActivate = limit == null || activeTableCount < limit
        val created = connections.pair(existing, name, code, willActivate, gameFee)
        if (existing == null) store.savePlanTables(licensing.requestedTableIds() + created.id)
        if (pollEnabled) {
            licensing.heartbeat()
            licensing.refresh(true)
            requireTable(created)
        }
        refresh()
        syncedRoster.remove(created.id)
        sync(created)
        val state = _states.value[created.id]
        // Any failure throws, so onDone never runs; the message falls back to fixed text when the
        // state has no error.
        require(state?.online == true) {
            _states.value[created.id]?.error ?: "Table saved; reconnect to finish syncing."
        }
        withContext(Dispatchers.Main) { onDone() }
    }
}
