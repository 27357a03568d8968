/*
 * Private suspend helper that returns once the controller's sync of the table completes.
 */
package com.mivivex.tabletqueue.club

private suspend fun syncStartedTable(
    controller: ClubController,
    table: ClubTable,
) {
    controller.sync(table)
}
