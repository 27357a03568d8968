/*
 * Pairs one report label with its numeric value and the already formatted text.
 */
package com.mivivex.tabletqueue.club

data class ReportColumn(val label: String, val value: Double, val formatted: String)
