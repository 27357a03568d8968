/*
 * Concurrently syncs only the snapshot's tables whose id appears in ids, returning once all
 * finish.
 */
package com.mivivex.tabletqueue.club

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch

suspend fun CoroutineScope.syncPlanTables(controller: ClubController, ids: Set<String>) {
    // Ids without a matching table are ignored; an empty set launches nothing.
    controller.store.snapshot().tables
        .filter { it.id in ids }
        .map { table -> launch { controller.syncPlanTable(table) } }
        .joinAll()
}
