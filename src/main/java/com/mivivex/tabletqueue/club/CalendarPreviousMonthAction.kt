package com.mivivex.tabletqueue.club

/** Steps back one month, wrapping from January to December of the previous year. */
internal class CalendarPreviousMonthAction(private val month: androidx.compose.runtime.MutableIntState, private val year: androidx.compose.runtime.MutableIntState) : () -> Unit {
    override fun invoke() {
        // Months run 1 to 12. January steps to December of the previous year: month 1 of year Y
        // becomes month 12 of Y - 1.
        if (month.intValue == 1) {
            year.intValue = year.intValue - 1
            month.intValue = 12
        } else {
            month.intValue = month.intValue - 1
        }
    }

}
