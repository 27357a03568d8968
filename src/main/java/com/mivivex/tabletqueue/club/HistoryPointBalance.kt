/*
 * Carries one member's balance in cents for a cycle; available returns cents unchanged.
 */
package com.mivivex.tabletqueue.club

data class HistoryPointBalance(
    val member: Long,
    val cents: Long,
    val cycle: Long,
    val active: Boolean,
) {
    val available: Long get() = cents
}
