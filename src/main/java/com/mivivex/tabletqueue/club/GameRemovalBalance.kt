/*
 * One member's balance change when a game is removed.
 */
package com.mivivex.tabletqueue.club

data class GameRemovalBalance(
    val member: Long,
    val before: Long,
    val earnedDebit: Long,
    val pointsRefund: Long,
    val cycle: Long
) {
    /**
     * For example, before 100, debit 30 and refund 5 give 75.
     */
    val after: Long
        get() = before - earnedDebit + pointsRefund
}
