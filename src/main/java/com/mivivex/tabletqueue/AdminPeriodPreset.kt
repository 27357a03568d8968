/*
 * Lists the admin reporting period choices: each constant pairs a lowercase snake_case key string
 * with the human-readable label shown for it.
 */
package com.mivivex.tabletqueue

internal enum class AdminPeriodPreset(val key: String, val label: String) {
    LAST_7_DAYS("last_7_days", "Last 7 Days"),
    LAST_30_DAYS("last_30_days", "Last 30 Days"),
    LAST_90_DAYS("last_90_days", "Last 90 Days"),
    THIS_MONTH("this_month", "This Month"),
    SPECIFIC_DATE("specific_date", "Specific Date"),
    DATE_RANGE("date_range", "Date Interval"),
    MONTH("month", "Specific Month"),
    YEAR_TO_DATE("year_to_date", "Year To Date"),
    FULL_YEAR("full_year", "Whole Year")
}
