/*
 * Club settings that date games by business day, price them and validate input; companion helpers
 * convert fee text to cents and back.
 */
package com.mivivex.tabletqueue.club

import com.mivivex.club.BusinessDays
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.TimeZone

data class ClubPreferences(val start: Int = 360, val end: Int = 359, val zone: String = TimeZone.getDefault().id, val fee10: Long = 10_000L, val fee12: Long = 14_000L, val language: String = "en", val expiryDays: Int = 40, val loyaltyEnabled: Boolean = true, val country: String = "", val currency: String = "") {
    val currencyCode get() = currency.ifBlank { "MAD" }
    fun today(now: Long = System.currentTimeMillis()) = BusinessDays.date(now, start, end, zone)
    fun day(game: ClubGame) = BusinessDays.date(game.businessTimestamp(), start, end, zone)
    /**
     * Unknown charge or either free flag earns 0; else a stored fee wins, then fee10 for "10ft"
     * tables and fee12 otherwise.
     */
    fun revenue(game: ClubGame): Long = if (game.chargeUnknown || game.free1 || game.free2) 0L else game.feeCents ?: if (game.size == "10ft") fee10 else fee12
    /**
     * Blank country and currency are allowed together.
     */
    fun validate() { BusinessDays.validate(start, end, zone); require((country.isBlank() && currency.isBlank()) || ClubRegion.valid(country, currency)) { "Select a valid country / currency." }; require(fee10 in 0..100_000_000L && fee12 in 0..100_000_000L) { "Use fees between $currencyCode 0 and $currencyCode 1,000,000." }; require(language in listOf("en", "fr", "ar")) { "Choose English, French or Arabic." }; require(expiryDays in 1..3650) { "Enter a points deadline from 1 to 3650 days." } }
    companion object {
        /**
         * Takes comma or dot decimals, so "12,5" gives 1250; extra decimals, bad text or
         * out-of-range values give null.
         */
        fun cents(raw: String) = runCatching { BigDecimal(raw.trim().replace(',', '.')).setScale(2, RoundingMode.UNNECESSARY).movePointRight(2).longValueExact().also { require(it in 0..100_000_000L) } }.getOrNull()
        /**
         * 1250 prints as 12.5 and 10000 as 100.
         */
        fun feeText(cents: Long) = BigDecimal.valueOf(cents, 2).stripTrailingZeros().toPlainString()
    }
}
