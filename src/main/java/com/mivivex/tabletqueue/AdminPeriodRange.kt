package com.mivivex.tabletqueue

/**
 * First and last epoch day (both included) of the current window and of its comparison window.
 */
internal data class AdminPeriodRange(
    val currentStart: Long,
    val currentEnd: Long,
    val compareStart: Long,
    val compareEnd: Long,
    val periodLabel: String,
    val compareLabel: String,
)
