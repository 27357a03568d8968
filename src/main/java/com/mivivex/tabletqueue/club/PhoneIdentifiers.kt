/*
 * Works out a default phone region and converts user input between stored and displayed forms.
 * defaultCountry tries the saved preference, then the network, the SIM and the locale. normalize
 * returns either a lowercased email or an E.164 number. national turns an international entry back
 * into national layout.
 */
package com.mivivex.tabletqueue.club

import android.content.Context
import android.telephony.TelephonyManager
import com.google.i18n.phonenumbers.PhoneNumberUtil
import java.util.Locale

object PhoneIdentifiers {
    val util: PhoneNumberUtil = PhoneNumberUtil.getInstance()
    /**
     * This list is recomputed and sorted on each read, with EH left out.
     */
    val countries: List<String> get() = util.supportedRegions.filterNot { it == "EH" }.sorted()
    fun defaultCountry(context: Context): String {
        val saved = context.getSharedPreferences("account_phone", Context.MODE_PRIVATE).getString("country", null)
        // Candidates are tried in order, and the final "GB" keeps first from throwing when no
        // earlier one is a supported region.
        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        // "EH" is not offered as a region, so it is mapped to "MA"
        return listOf(saved, runCatching { tm?.networkCountryIso }.getOrNull(), runCatching { tm?.simCountryIso }.getOrNull(), Locale.getDefault().country, "GB")
            .mapNotNull { it?.uppercase(Locale.ROOT)?.let { v -> if (v == "EH") "MA" else v } }.first { it in countries }
    }
    fun normalize(raw: String, country: String): String {
        if (raw.contains('@')) return raw.trim().lowercase(Locale.ROOT)
        // A leading "00" international prefix is rewritten as "+", so it parses the same way as a
        // "+" entry.
        val trimmed = raw.trim().let { if (it.startsWith("00")) "+" + it.drop(2) else it }
        val parsed = runCatching { util.parse(trimmed, country) }.getOrNull()
        // A parse failure and an impossible length both raise IllegalArgumentException with this
        // message.
        require(parsed != null && util.isPossibleNumber(parsed)) { "Enter a valid phone number for the selected country." }
        return util.format(parsed, PhoneNumberUtil.PhoneNumberFormat.E164)
    }
    /**
     * Only input starting with "+" or "00" is reformatted. Any other input, or a parse failure, is
     * returned unchanged.
     */
    fun national(raw: String, country: String): String = if (raw.trim().startsWith("+") || raw.trim().startsWith("00")) runCatching {
        util.format(util.parse(raw.trim().replace(Regex("^00"), "+"), country), PhoneNumberUtil.PhoneNumberFormat.NATIONAL)
    }.getOrDefault(raw) else raw
}
