/*
 * Builds reporting windows and club metrics. window turns a ReportSelection, today's day stamp and
 * a time zone into a current span and a comparison span, all held as day-stamp strings. metrics
 * then keeps the club's scored games for the selected table and assigns each to a day. It totals
 * games, revenue and distinct players in both spans and computes percentage growth between them.
 */
package com.mivivex.tabletqueue.club

import com.mivivex.club.BusinessDays
import java.util.Calendar
import java.util.TimeZone

object ClubReports {
    /**
     * Reads today as a fixed-width stamp: the year is the first four characters, the month is
     * characters five and six, and the day is the last two. The year and month are checked first,
     * so the call throws even for periods that ignore them.
     */
    fun window(selection: ReportSelection, today: String, zone: String): ReportWindow {
        require(selection.year in 1900..2100 && selection.month in 1..12) { "Choose a valid month and year (1900–2100)." }
        val currentYear = today.take(4).toInt()
        val currentMonth = today.substring(5, 7).toInt()
        fun monthStart(year: Int, month: Int) = dayStamp(zone, year, month, 1)
        val (from, to) = when (selection.period) {
            ReportPeriod.TODAY -> today to today
            ReportPeriod.YESTERDAY -> BusinessDays.add(today, -1, zone).let { it to it }
            ReportPeriod.LAST_7, ReportPeriod.LAST_30, ReportPeriod.LAST_90 -> {
                // Going back days minus one keeps today inside the span, so LAST_7 adds -6 and
                // covers seven days.
                val days = when (selection.period) { ReportPeriod.LAST_7 -> 7; ReportPeriod.LAST_30 -> 30; else -> 90 }
                BusinessDays.add(today, 1 - days, zone) to today
            }
            ReportPeriod.THIS_MONTH -> monthStart(currentYear, currentMonth) to today
            // A past month ends on day 31, which dayStamp clamps to the month's real last day; the
            // current month stops at today.
            ReportPeriod.MONTH -> monthStart(selection.year, selection.month) to
                if (selection.year == currentYear && selection.month == currentMonth) today else dayStamp(zone, selection.year, selection.month, 31)
            ReportPeriod.YEAR -> dayStamp(zone, selection.year, 1, 1) to dayStamp(zone, selection.year, 12, 31)
            // Runs from January 1 of the selected year to today's month and day in that year.
            ReportPeriod.YTD -> dayStamp(zone, selection.year, 1, 1) to dayStamp(zone, selection.year, currentMonth, today.takeLast(2).toInt())
            // Parsing only validates the stamp and throws on a bad one; the string itself is used
            // unchanged.
            ReportPeriod.DATE -> BusinessDays.parse(selection.date, zone).let { selection.date to selection.date }
            ReportPeriod.RANGE -> {
                BusinessDays.parse(selection.from, zone)
                BusinessDays.parse(selection.to, zone)
                // Plain string comparison orders stamps correctly because they share a
                // fixed-width, year-first layout.
                require(selection.from <= selection.to) { "The end date must be on or after the start date." }
                selection.from to selection.to
            }
        }
        // Month periods compare against the whole previous calendar month, so month 1 rolls back
        // to month 12 of the prior year.
        if (selection.period == ReportPeriod.THIS_MONTH || selection.period == ReportPeriod.MONTH) {
            val year = from.take(4).toInt()
            val month = from.substring(5, 7).toInt()
            val previousMonth = if (month == 1) 12 else month - 1
            val previousYear = if (month == 1) year - 1 else year
            return ReportWindow(
                from, to,
                dayStamp(zone, previousYear, previousMonth, 1),
                dayStamp(zone, previousYear, previousMonth, 31)
            )
        }
        // Year periods compare against the same calendar span one year earlier.
        if (selection.period == ReportPeriod.YEAR || selection.period == ReportPeriod.YTD) {
            val priorYear = selection.year - 1
            return ReportWindow(
                from, to,
                dayStamp(zone, priorYear, 1, 1),
                if (selection.period == ReportPeriod.YEAR) dayStamp(zone, priorYear, 12, 31)
                else dayStamp(zone, priorYear, currentMonth, today.takeLast(2).toInt())
            )
        }
        // Compare against a span of equal length ending the day before the current one starts.
        val length = BusinessDays.countDays(from, to, zone)
        return ReportWindow(from, to, BusinessDays.add(from, -length, zone), BusinessDays.add(from, -1, zone))
    }

    /**
     * Sets day 1 first so getActualMaximum reflects the requested month, then clamps the day; day
     * 31 in a 30-day month yields day 30.
     */
    private fun dayStamp(zone: String, year: Int, month: Int, day: Int = 1): String {
        val calendar = Calendar.getInstance(TimeZone.getTimeZone(zone))
        // Clearing resets the time fields, so the stamp is taken from the start of that day in the
        // zone.
        calendar.clear()
        calendar.set(year, month - 1, 1)
        calendar.set(Calendar.DAY_OF_MONTH, minOf(day, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)))
        return BusinessDays.calendarDate(calendar.timeInMillis, zone)
    }

    fun metrics(club: ClubSnapshot, selection: ReportSelection, now: Long = System.currentTimeMillis()): ClubMetrics {
        val prefs = club.preferences
        val window = window(selection, prefs.today(now), prefs.zone)
        // Games where both scores are zero are skipped; a null table in the selection keeps every
        // table.
        val played = club.games.asSequence()
            .filter { it.score1 != 0 || it.score2 != 0 }
            .filter { selection.table == null || it.tableId == selection.table }
            .map { it to prefs.day(it) }
            .toList()
        // Each game's day stamp is tested against inclusive string bounds.
        val current = played.filter { (_, day) -> day in window.from..window.to }.map { it.first }
        val previous = played.filter { (_, day) -> day in window.previousFrom..window.previousTo }.map { it.first }
        val revenue = current.sumOf(prefs::revenue)
        val previousRevenue = previous.sumOf(prefs::revenue)
        return ClubMetrics(
            window = window,
            games = current,
            previousGames = previous.size,
            revenue = revenue,
            previousRevenue = previousRevenue,
            activePlayers = current.flatMap { listOf(it.p1, it.p2) }.toSet().size,
            totalPlayers = club.players.size,
            revenueGrowth = growth(revenue, previousRevenue),
            gamesGrowth = growth(current.size.toLong(), previous.size.toLong())
        )
    }

    /**
     * Percentage change, for example 200 to 250 gives 25.0; with no previous value, any positive
     * current value counts as 100.0 and zero stays 0.0.
     */
    private fun growth(current: Long, previous: Long) = when {
        previous > 0 -> (current - previous) * 100.0 / previous
        current > 0 -> 100.0
        else -> 0.0
    }
}

/**
 * Delegates to BusinessDays.startedAt with the game's start, end and duration.
 */
fun ClubGame.businessTimestamp(): Long = BusinessDays.startedAt(started, ended, duration)
