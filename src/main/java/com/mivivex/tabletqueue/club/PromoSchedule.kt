/*
 * Describes a promo that runs daily between two dates within set hours. It can check its own
 * fields, tell whether a moment falls inside the promo or after its end, and convert to and from
 * JSON. Hours are minutes past midnight in the given time zone, an end before the start wraps past
 * midnight, and allDay ignores the hours. The date strings are compared as text.
 */
package com.mivivex.tabletqueue.club

import com.mivivex.club.BusinessDays
import java.util.Calendar
import java.util.TimeZone
import org.json.JSONObject

data class PromoSchedule(
    val from: String,
    val to: String,
    val start: Int = 11 * 60,
    val end: Int = 16 * 60,
    val allDay: Boolean = false,
) {
    fun validate(zone: String) {
        // Parsing rejects malformed dates.
        BusinessDays.parse(from, zone)
        BusinessDays.parse(to, zone)
        require(from <= to) { "The promo end date must be on or after the start date." }
        // Minutes past midnight run from 0 to 1439, so 23:59 is the latest allowed.
        require(start in 0..1439 && end in 0..1439) { "Choose valid promo hours." }
        require(allDay || start != end) { "Choose different promo times or select All day." }
    }

    fun active(timestamp: Long, zone: String): Boolean {
        val clock = Calendar.getInstance(TimeZone.getTimeZone(zone)).apply { timeInMillis = timestamp }
        val minutes = clock.get(Calendar.HOUR_OF_DAY) * 60 + clock.get(Calendar.MINUTE)
        // With start 1320 (22:00) and end 120 (02:00), both 23:30 (1410) and 01:00 (60) are
        // inside, while 12:00 (720) is not.
        val withinHours = allDay ||
            if (start < end) minutes in start until end else minutes >= start || minutes < end
        val businessDate = BusinessDays.calendarDate(timestamp, zone)
        // Past midnight in an overnight window, the time belongs to the previous day's promo.
        val attributedDate = if (allDay || start <= end || minutes >= end)
            // For a 22:00–02:00 window at 01:00, minutes 60 is below end 120, so the moment is
            // checked against the previous date.
            businessDate else BusinessDays.add(businessDate, -1, zone)
        return withinHours && attributedDate in from..to
    }

    fun ended(timestamp: Long, zone: String): Boolean {
        val endsAt = Calendar.getInstance(TimeZone.getTimeZone(zone)).apply {
            timeInMillis = BusinessDays.parse(to, zone)
            // All-day and overnight promos finish on the day after the to date, while a same-day
            // window ends on the to date itself.
            if (allDay || start > end) add(Calendar.DATE, 1)
            // For allDay, the time of day returned by parse is kept as the end.
            if (!allDay) {
                set(Calendar.HOUR_OF_DAY, end / 60)
                set(Calendar.MINUTE, end % 60)
            }
        }.timeInMillis
        return timestamp >= endsAt
    }

    fun json(): JSONObject = JSONObject()
        .put("from", from).put("to", to).put("start", start).put("end", end)
        .put("allDay", allDay)

    companion object {
        // getString and getInt throw JSONException when a key is missing, while optBoolean gives
        // false, so JSON without allDay reads as a timed promo.
        fun from(j: JSONObject) = PromoSchedule(
            from = j.getString("from"), to = j.getString("to"),
            start = j.getInt("start"), end = j.getInt("end"),
            allDay = j.optBoolean("allDay"),
        )
    }
}
