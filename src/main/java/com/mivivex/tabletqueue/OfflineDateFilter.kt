/*
 * Predicate keeping dates that are neither blank nor the placeholder "-".
 */
package com.mivivex.tabletqueue

internal object OfflineDateFilter : (String) -> Boolean {
    override fun invoke(date: String): Boolean = date.isNotBlank() && date != "-"
}
