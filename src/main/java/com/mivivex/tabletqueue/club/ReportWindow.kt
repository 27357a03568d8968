/*
 * Holds a report's from/to span together with a separate previous from/to span.
 */
package com.mivivex.tabletqueue.club

data class ReportWindow(val from: String, val to: String, val previousFrom: String, val previousTo: String)
