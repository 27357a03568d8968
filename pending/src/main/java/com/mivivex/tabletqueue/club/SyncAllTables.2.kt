package com.mivivex.tabletqueue.club

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch

/**
 * Reads the table list once, starts one child per table, and waits for all of them. An empty list
 * returns at once.
 */
private suspend fun CoroutineScope.syncAllTables(controller: ClubController) {
    controller._club.value.tables
        .map { table -> launch { syncStartedTable(controller, table) } }
        .joinAll()
}
