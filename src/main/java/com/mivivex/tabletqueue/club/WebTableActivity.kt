package com.mivivex.tabletqueue.club

/** One table marked as started or finished on the website. */
data class WebTableActivity(
    val tableId: String,
    val running: Boolean,
    val changedAt: Long
)
