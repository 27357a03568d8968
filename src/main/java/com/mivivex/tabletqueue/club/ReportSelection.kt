/*
 * Holds one report request: a period, the dates or month and year it needs, an optional table and
 * a size filter.
 */
package com.mivivex.tabletqueue.club

/**
 * Defaults are derived from date, so it needs digits at indexes 0–3 and 5–6; a shorter or
 * non-numeric value makes construction throw.
 */
data class ReportSelection(
    val period: ReportPeriod = ReportPeriod.TODAY,
    val date: String,
    val from: String = date,
    val to: String = date,
    val month: Int = date.substring(5, 7).toInt(),
    val year: Int = date.take(4).toInt(),
    val table: String? = null,
    val size: String = "all",
)
