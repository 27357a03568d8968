/*
 * Lists the report period choices, each with a lowercase snake_case key and English and French
 * display labels.
 */
package com.mivivex.tabletqueue.club

enum class ReportPeriod(val key: String, val english: String, val french: String) {
    /**
     * The French labels use the typographic apostrophe ’ rather than an ASCII quote, so string
     * comparisons against them must match that character.
     */
    TODAY("today", "Today", "Aujourd’hui"),
    YESTERDAY("yesterday", "Yesterday", "Hier"),
    LAST_7("last_7_days", "Last 7 days", "7 derniers jours"),
    LAST_30("last_30_days", "Last 30 days", "30 derniers jours"),
    LAST_90("last_90_days", "Last 90 days", "90 derniers jours"),
    THIS_MONTH("this_month", "This month", "Ce mois"),
    DATE("specific_date", "Specific date", "Date précise"),
    RANGE("date_range", "Date interval", "Intervalle de dates"),
    MONTH("month", "Specific month", "Mois précis"),
    YTD("year_to_date", "Year to date", "Depuis le début de l’année"),
    YEAR("full_year", "Whole year", "Année entière");
}
