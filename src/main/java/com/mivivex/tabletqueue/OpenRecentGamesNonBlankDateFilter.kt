/*
 * Accepts a date only when it is not blank and not exactly "-".
 */
package com.mivivex.tabletqueue

internal object OpenRecentGamesNonBlankDateFilter : (String) -> Boolean {
    override fun invoke(date: String): Boolean = date.isNotBlank() && date != "-"
}
