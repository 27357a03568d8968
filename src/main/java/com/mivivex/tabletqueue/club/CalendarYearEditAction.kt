/*
 * Action that refreshes yearText from the year state, then flips editMonth; two calls leave
 * editMonth as it was.
 */
package com.mivivex.tabletqueue.club

internal class CalendarYearEditAction(private val year: androidx.compose.runtime.MutableIntState, private val yearText: androidx.compose.runtime.MutableState<String>, private val editMonth: androidx.compose.runtime.MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        yearText.value = year.intValue.toString()
        editMonth.value = !editMonth.value
    }

}
