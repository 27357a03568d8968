/*
 * Tracks a spending balance in cents with its start time, drops that balance once a window of days
 * has passed, and converts prices to redemption costs.
 */
package com.mivivex.tabletqueue.club

/** Customer points earned from spending. */
object SpendingLoyalty {
    const val DAY_MS = 24L * 60L * 60L * 1_000L
    const val CENTS_PER_POINT = 1_000L

    data class Balance(val cents: Long, val started: Long)

    fun addAmounts(a: Long, b: Long): Long {
        require(a >= 0 && b >= 0 && a <= Long.MAX_VALUE - b) { "Points balance is too large." }
        return a + b
    }

    fun credit(cents: Long, started: Long, amount: Long, time: Long, days: Int): Balance {
        require(cents >= 0 && amount >= 0 && days in 1..3_650)
        // A start of 0 means there is no window, so the balance never expires.
        val expired = started > 0 && time >= deadline(started, days)
        val kept = if (expired) 0L else cents
        // A zero amount leaves the kept balance as it is and clears the start time when nothing is
        // kept.
        if (amount == 0L) return Balance(kept, if (kept == 0L) 0L else started)
        val total = addAmounts(kept, amount)
        require(total / CENTS_PER_POINT <= Int.MAX_VALUE) { "Points balance is too large." }
        // The window restarts at time after expiry or on the first credit; otherwise the earlier
        // of start and time is kept.
        return Balance(total, if (expired || started == 0L) time else minOf(started, time))
    }

    fun deadline(started: Long, days: Int): Long = if (started > 0) started + days.toLong() * DAY_MS else 0L

    fun redemptionCost(priceCents: Long): Int {
        require(priceCents in 0..100_000_000)
        // Rounds up to whole hundreds of cents, so 101 cents costs 2.
        return ((priceCents + 99) / 100).toInt()
    }
}
