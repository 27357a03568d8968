/*
 * Syncs every table of the controller's current club concurrently, one child coroutine each,
 * returning after all finish.
 */
package com.mivivex.tabletqueue.club

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch

suspend fun CoroutineScope.syncAllTables(controller: ClubController) {
    // Reads _club.value once, so tables added later are skipped this pass.
    controller._club.value.tables.map { table ->
        launch { controller.syncTable(table) }
    }.joinAll()
}
