/*
 * Module-visible suspend helper that delegates the table sync to the controller.
 */
package com.mivivex.tabletqueue.club

internal suspend fun syncTournamentTable(
    controller: ClubController,
    table: ClubTable,
) {
    controller.sync(table)
}
