/*
 * Tests BusinessDays, which maps instants to business dates under opening hours that can run past
 * midnight. Opening and closing times are given in minutes from midnight, and the helper at()
 * turns a date plus minutes into epoch milliseconds in the zone.
 */
package com.mivivex.club

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

class BusinessDaysTest {
    private val zone = "Africa/Casablanca"
    private fun at(day: String, minute: Int) = BusinessDays.parse(day, zone) + minute * 60_000L

    @Test fun overnightHoursPutEarlyMinutesOnThePreviousDay() {
        // Hours run from 20:00 (1200) to 02:00 (120), so 01:00 on the 10th belongs to the 9th,
        // while 02:10 is past closing and starts the 10th.
        assertEquals("2026-03-09", BusinessDays.date(at("2026-03-10", 60), 1200, 120, zone))
        assertEquals("2026-03-10", BusinessDays.date(at("2026-03-10", 130), 1200, 120, zone))
        // With hours 09:00 to 23:00, 08:00 comes before opening and is counted on the previous
        // day.
        assertEquals("2026-03-09", BusinessDays.date(at("2026-03-10", 8 * 60), 9 * 60, 23 * 60, zone))
    }

    @Test fun openingHoursWrapPastMidnight() {
        assertTrue(BusinessDays.isOpen(at("2026-03-10", 60), 1200, 120, zone))
        assertFalse(BusinessDays.isOpen(at("2026-03-10", 600), 1200, 120, zone))
        // Equal opening and closing minutes (300, 300) count as open all day.
        assertTrue(BusinessDays.isOpen(at("2026-03-10", 600), 300, 300, zone))
    }

    @Test fun datesAreCheckedAndCountedByCalendarDay() {
        // The count includes both ends, so the 29th to the 31st is 3 days, even across the Paris
        // clock change.
        assertEquals(3, BusinessDays.countDays("2026-03-29", "2026-03-31", "Europe/Paris"))
        assertEquals("2026-03-01", BusinessDays.add("2026-02-28", 1, zone))
        assertThrows(IllegalArgumentException::class.java) { BusinessDays.parse("2026-02-30", zone) }
        assertThrows(IllegalArgumentException::class.java) { BusinessDays.countDays("2026-03-02", "2026-03-01", zone) }
        assertThrows(IllegalArgumentException::class.java) { BusinessDays.validate(0, 1440, zone) }
    }

    @Test fun startFallsBackToEndMinusDuration() {
        // Start 0 falls back to end minus duration seconds: 5000 − 4·1000 = 1000, while 5 s would
        // give 0, and then the end itself is returned.
        assertEquals(1000L, BusinessDays.startedAt(0, 5000, 4))
        assertEquals(5000L, BusinessDays.startedAt(0, 5000, 5))
        assertEquals(2000L, BusinessDays.startedAt(2000, 5000, 4))
    }
}
