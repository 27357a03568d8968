/*
 * Syncs one table by delegating to sync, exactly as syncTable does.
 */
package com.mivivex.tabletqueue.club

suspend fun ClubController.syncPlanTable(table: ClubTable) {
    sync(table)
}
