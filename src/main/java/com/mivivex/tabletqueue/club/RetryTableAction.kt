package com.mivivex.tabletqueue.club

// Asks the controller to retry the table.
private class RetryTableAction(private val controller: ClubController, private val table: ClubTable) : () -> Unit { override fun invoke() = controller.retry(table) }
