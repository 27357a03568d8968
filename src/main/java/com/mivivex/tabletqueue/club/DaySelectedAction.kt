/*
 * Binds a fixed day string to a selection callback, giving a no-argument action.
 */
package com.mivivex.tabletqueue.club

internal class DaySelectedAction(
    private val onSelect: (String) -> Unit,
    private val day: String
) : () -> Unit {
    override fun invoke() = onSelect(day)
}
