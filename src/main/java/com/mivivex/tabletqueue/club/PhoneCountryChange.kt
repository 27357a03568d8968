/*
 * Stores the chosen phone country exactly as given, with no check.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.runtime.MutableState

private class PhoneCountryChange(
    private val phoneCountry: MutableState<String>,
) : Function1<String, Unit> {
    override fun invoke(country: String) {
        phoneCountry.value = country
    }
}
