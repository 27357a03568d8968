/*
 * Syncs one table by delegating to sync, the same call syncPlanTable makes.
 */
package com.mivivex.tabletqueue.club

suspend fun ClubController.syncTable(table: ClubTable) {
    sync(table)
}
