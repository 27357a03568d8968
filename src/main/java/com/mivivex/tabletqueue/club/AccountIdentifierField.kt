/*
 * Renders an account identifier input that switches between an email field and a phone field with
 * a country-code picker. The email/phone mode lives in local saveable state, while the text and
 * the country belong to the caller through value/onValueChange and
 * selectedCountry/onCountryChange. Typing an international number in the phone field parses it
 * with libphonenumber, moves the country selection and rewrites the text in national format.
 * Picking a country in the sheet first converts the current text, then reports the new region and
 * stores it in shared preferences.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ArrowDropDown
import androidx.compose.material3.FilterChip
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextDirection
import androidx.compose.ui.unit.dp
import com.google.i18n.phonenumbers.PhoneNumberUtil
import java.util.Locale

@Composable
fun AccountIdentifierField(
    value: String,
    onValueChange: (String) -> Unit,
    selectedCountry: String,
    onCountryChange: (String) -> Unit,
    enabled: Boolean = true,
) {
    // A selectedCountry of "EH" is shown and parsed as "MA" everywhere below; every other region
    // passes through unchanged.
    val country = if (selectedCountry == "EH") "MA" else selectedCountry
    val context = LocalContext.current
    // Starts in phone mode only when the initial value is non-blank and has no '@', so "0612"
    // opens as phone while "a@b" or "" opens as email. rememberSaveable keeps the mode across
    // recreation, while choosing and query use plain remember and reset.
    var phone by rememberSaveable { mutableStateOf(value.isNotBlank() && '@' !in value) }
    var choosing by remember { mutableStateOf(false) }
    var query by remember { mutableStateOf("") }
    val locale = Locale.forLanguageTag(LocalClubLanguage.current)
    Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
        // Tapping either chip clears the value, even when that chip is already selected, so text
        // typed for one mode never carries over into the other.
        FilterChip(selected = !phone, onClick = { phone = false; onValueChange("") }, label = { UiText("Email") }, modifier = Modifier.heightIn(min = 48.dp), enabled = enabled)
        FilterChip(selected = phone, onClick = { phone = true; onValueChange("") }, label = { UiText("Phone") }, modifier = Modifier.heightIn(min = 48.dp), enabled = enabled)
    }
    if (!phone) FormField("Email or phone number", value, onValueChange, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email), enabled = enabled)
    else {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Bottom) {
            Column(Modifier.width(112.dp), verticalArrangement = Arrangement.spacedBy(7.dp)) {
                UiText("Country code", style = MaterialTheme.typography.labelLarge)
                OutlinedButton(
                    onClick = { query = ""; choosing = true },
                    enabled = enabled,
                    modifier = Modifier.fillMaxWidth().heightIn(min = 56.dp).semantics {
                        // The button shows only "+code", so the spoken description adds the
                        // country name localized to the club language.
                        contentDescription = Locale("", country).getDisplayCountry(locale) + " +" + PhoneIdentifiers.util.getCountryCodeForRegion(country)
                    },
                    contentPadding = PaddingValues(horizontal = 8.dp),
                ) {
                    // Forcing LTR keeps the plus sign to the left of the digits in right-to-left
                    // layouts.
                    UiText("+${PhoneIdentifiers.util.getCountryCodeForRegion(country)}", style = LocalTextStyle.current.copy(textDirection = TextDirection.Ltr))
                    UiIcon(Icons.Outlined.ArrowDropDown, null, Modifier.size(20.dp))
                }
            }
            Box(Modifier.weight(1f)) {
                FormField(
                    "Phone number",
                    value,
                    { raw ->
                        // Detect the country from an international number ("+" or "00" prefix)
                        val trimmed = raw.trim()
                        // Input is parsed only with a "+" or "00" prefix, and a leading "00"
                        // becomes "+", so "0033 6" is parsed as "+33 6". A parse exception becomes
                        // null through runCatching.
                        val parsed = if (trimmed.startsWith("+") || trimmed.startsWith("00")) runCatching { PhoneIdentifiers.util.parse(trimmed.replace(Regex("^00"), "+"), country) }.getOrNull() else null
                        // Calling code 212 always maps to "MA". Other codes take the region from
                        // the number, then fall back to the region for the calling code.
                        val detected = parsed?.let { if (it.countryCode == 212) "MA" else PhoneIdentifiers.util.getRegionCodeForNumber(it) ?: PhoneIdentifiers.util.getRegionCodeForCountryCode(it.countryCode) }
                        // The country switches only for a supported region and a possible-length
                        // number. Otherwise the raw text is kept, cut to 40 characters.
                        if (parsed != null && detected in PhoneIdentifiers.countries && PhoneIdentifiers.util.isPossibleNumber(parsed)) {
                            onCountryChange(detected!!)
                            // National format drops the calling code, which the country button now
                            // shows instead.
                            onValueChange(PhoneIdentifiers.util.format(parsed, PhoneNumberUtil.PhoneNumberFormat.NATIONAL))
                        } else onValueChange(raw.take(40))
                    },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
                    enabled = enabled,
                )
            }
        }
    }
    if (choosing) AppSheet("Country code", onDismiss = { choosing = false }) {
        // Search text is capped at 80 characters.
        FormField("Search countries", query, { query = it.take(80) })
        // Matches a localized name case-insensitively, an exact region code, or a substring of
        // "+code", so "+4" keeps every region whose code contains "+4". Results are sorted by
        // localized name.
        val countries = PhoneIdentifiers.countries.filter { query.isBlank() || Locale("", it).getDisplayCountry(locale).contains(query, true) || it.equals(query, true) || "+${PhoneIdentifiers.util.getCountryCodeForRegion(it)}".contains(query) }.sortedBy { Locale("", it).getDisplayCountry(locale) }
        LazyColumn(Modifier.heightIn(max = 360.dp)) {
            // Region codes serve as item keys, so each region may appear only once in the list.
            items(countries, key = { it }) { region ->
                TextButton({
                    // The value is converted using the country in effect before the change, and
                    // this runs ahead of onCountryChange.
                    onValueChange(PhoneIdentifiers.national(value, country))
                    onCountryChange(region)
                    // Mode 0 is private, and apply writes the stored region in the background.
                    context.getSharedPreferences("account_phone", 0).edit().putString("country", region).apply()
                    choosing = false
                }, Modifier.fillMaxWidth().heightIn(min = 48.dp)) {
                    UiText(Locale("", region).getDisplayCountry(locale), Modifier.weight(1f))
                    UiText("+${PhoneIdentifiers.util.getCountryCodeForRegion(region)}", style = LocalTextStyle.current.copy(textDirection = TextDirection.Ltr))
                }
            }
        }
    }
}
