/*
 * Maps timestamps to club business days and open state in a venue timezone, with opening and
 * closing given as minutes since midnight (0..1439). Day strings are yyyy-MM-dd, and parse, add,
 * recent and countDays step through them with a strict formatter so every date change happens in
 * the venue's zone.
 */
package com.mivivex.club

import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/** Timezone-aware club day logic. */
object BusinessDays {
  /**
   * Prefers a positive start not after the end; otherwise derives it from end minus duration, e.g.
   * ended 10000 and duration 4 give 6000, and a duration reaching back to epoch 0 or earlier falls
   * back to the end, clamped at 0.
   */
  fun startedAt(started: Long, ended: Long, durationSeconds: Long): Long = when {
    started > 0 && (ended <= 0 || started <= ended) -> started
    durationSeconds > 0 && ended > 0 && durationSeconds <= (ended - 1) / 1000 ->
      ended - durationSeconds * 1000
    else -> ended.coerceAtLeast(0)
  }

  fun validate(start: Int, end: Int, zone: String) {
    require(start in 0..1439 && end in 0..1439) { "Choose valid opening and closing times." }
    require(zone in TimeZone.getAvailableIDs()) { "Choose a valid club timezone." }
  }
  private fun formatter(zone: String) = SimpleDateFormat("yyyy-MM-dd", Locale.US).apply {
    timeZone = TimeZone.getTimeZone(zone); isLenient = false
  }
  /** A real calendar date in this venue. */
  fun calendarDate(timestamp: Long, zone: String) = formatter(zone).format(Date(timestamp))

  /** Business day of a timestamp; minutes before the earlier of opening and closing count for the previous day. */
  fun date(timestamp: Long, start: Int, end: Int, zone: String): String {
    val calendar = Calendar.getInstance(TimeZone.getTimeZone(zone)).apply { timeInMillis = timestamp }
    val minute = calendar[Calendar.HOUR_OF_DAY] * 60 + calendar[Calendar.MINUTE]
    // When closing is before opening, the night wraps midnight, e.g. start 1200 and end 120: 01:30
    // is minute 90, before closing, so it counts as yesterday.
    val belongsToPreviousDay = if (start > end) minute < end else minute < start
    if (belongsToPreviousDay) calendar.add(Calendar.DATE, -1)
    return calendarDate(calendar.timeInMillis, zone)
  }
  fun parse(day: String, zone: String): Long {
    require(day.matches(Regex("\\d{4}-\\d{2}-\\d{2}"))) { "Choose a valid date." }
    val position = ParsePosition(0); val date = formatter(zone).parse(day, position)
    // The index check rejects trailing text, and non-lenient parsing rejects dates like
    // 2024-02-30.
    require(date != null && position.index == day.length) { "Choose a valid date." }
    return date.time
  }
  fun add(day: String, days: Int, zone: String): String {
    val value = Calendar.getInstance(TimeZone.getTimeZone(zone)).apply { timeInMillis = parse(day, zone); add(Calendar.DATE, days) }
    return calendarDate(value.timeInMillis, zone)
  }
  fun recent(today: String, zone: String) = (0..9).map { add(today, -it, zone) }
  fun countDays(from: String, to: String, zone: String): Int {
    require(from <= to) { "The end date must be on or after the start date." }
    val day = Calendar.getInstance(TimeZone.getTimeZone(zone)).apply { timeInMillis = parse(from, zone) }
    val last = parse(to, zone); var count = 0
    // Both ends are counted, so the same day twice gives 1.
    while (day.timeInMillis <= last) { count++; day.add(Calendar.DATE, 1) }
    return count
  }
  fun isOpen(timestamp: Long, start: Int, end: Int, zone: String): Boolean {
    if (start == end) return true
    val calendar = Calendar.getInstance(TimeZone.getTimeZone(zone)).apply { timeInMillis = timestamp }
    val minute = calendar[Calendar.HOUR_OF_DAY] * 60 + calendar[Calendar.MINUTE]
    return if (start < end) minute in start until end else minute >= start || minute < end
  }
}
