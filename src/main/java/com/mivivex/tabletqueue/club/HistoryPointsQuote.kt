/*
 * Quotes one game's point cost against a list of member balances.
 */
package com.mivivex.tabletqueue.club

data class HistoryPointsQuote(
    val game: ClubGame,
    val cost: Int,
    val balances: List<HistoryPointBalance>,
) {
    /**
     * True only if that member has a balance that is active, has a cycle above zero and covers
     * cost in cents.
     */
    fun canPay(member: Long) =
        balances.any { it.member == member && it.active && it.cycle > 0 && it.available >= cost * SpendingLoyalty.CENTS_PER_POINT }
}
