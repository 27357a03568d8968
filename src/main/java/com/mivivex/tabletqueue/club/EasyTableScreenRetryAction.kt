/*
 * Click handler that asks the controller to retry its table.
 */
package com.mivivex.tabletqueue.club

internal class EasyTableScreenRetryAction(
    private val controller: ClubController,
    private val table: ClubTable,
) : () -> Unit {
    override fun invoke() = controller.retry(table)
}
