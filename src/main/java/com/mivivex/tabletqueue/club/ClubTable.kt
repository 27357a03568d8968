/*
 * Holds one table's pairing and pricing data and quotes its price for a given moment.
 */
package com.mivivex.tabletqueue.club

data class ClubTable(
    val id: String,
    val name: String,
    val device: String,
    val host: String,
    val port: Int,
    val code: String,
    val cursor: Long = 0,
    val regularPrice: Long? = null,
    val promoPrice: Long? = null,
    val promoEnabled: Boolean = false,
    val promoSchedule: PromoSchedule? = null
) {
    fun quote(timestamp: Long, prefs: ClubPreferences): TablePrice {
        // The promo applies only when it is enabled, priced, and its schedule is active at the
        // timestamp in the preferences' zone; a null schedule never activates it.
        val promoActive = promoEnabled && promoPrice != null && promoSchedule?.active(timestamp, prefs.zone) == true
        // Otherwise the regular price is used, or prefs.fee12 when the table has none.
        val value = if (promoActive) promoPrice!! else regularPrice ?: prefs.fee12
        return TablePrice(value, promoActive)
    }
}
