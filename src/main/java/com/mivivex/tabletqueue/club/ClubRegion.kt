/*
 * Maps ISO countries to their locale currencies and checks a chosen pair.
 */
package com.mivivex.tabletqueue.club

import java.util.Currency
import java.util.Locale

/**
 * Countries lacking or failing a currency lookup are dropped; the map builds once, on first use.
 */
object ClubRegion { val countries by lazy { Locale.getISOCountries().mapNotNull { country -> runCatching { Currency.getInstance(Locale("", country))?.currencyCode?.let { country to it } }.getOrNull() }.toMap() }; fun valid(country: String, currency: String) = countries[country] == currency && currency.isNotBlank(); fun requireSelection(country: String, currency: String) = require(valid(country, currency)) { "Select your country / currency to continue." } }
