/*
 * Holds the licensing website address, an embedded public key and a lease ceiling. It also
 * normalises URLs, so that equivalent root addresses of the known hosts compare equal to the
 * configured website.
 */
package com.caltevio.licensing

import java.net.URI
import java.util.Locale

object LicenseAuthority {
    // The system property club.website points the website at a stand-in on this machine.
    val WEBSITE: String get() = System.getProperty("club.website") ?: "https://tablescore.example"

    const val PUBLIC_KEY =
        "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAxikM2iJhrMNqJQhCScrlNvHTy7meCGrorO4SzUZ/fnHF5ZVDd9/Brv0fHfekZt/FAOuplgOnA2gXe5nEG+QO5SSH58L507Ix+7kwg8oQ8f7uq8k3wIig+a+x0aj/4inDz4OzF34c/o6MKWXZs8FrzqluIzktYNgAcBrP4vqtUD2CP5pu1nqHi1xyjNl/8ZH9SBS+Cawq6XNxQ2z77+PFx5uD5n0DGUDhKVLBp+XR1KbTphIPQefd6oslDAtv2Kszf90zz6KLMBB3qQZDW2hzvyS1HxJUTmimAyAc2idAbA4TsbPnqCLLeFqwZI+cTXM4ljgRjnNs1uBAqblaJcEQdwIDAQAB"

    /**
     * 315,576,000 is 10 × 365.25 × 86,400 seconds.
     */
    const val MAX_LEASE_SECONDS = 315_576_000L // 10 years

    fun canonicalWebsite(value: String): String {
        val uri = runCatching { URI(value) }.getOrNull() ?: return value
        val canonicalHost = uri.host?.lowercase(Locale.ROOT)
        val rootUrl = uri.scheme.equals("https", ignoreCase = true) &&
            uri.rawUserInfo == null &&
            uri.port in listOf(-1, 443) &&
            uri.rawPath in listOf("", "/") &&
            uri.rawQuery == null &&
            uri.rawFragment == null &&
            canonicalHost in setOf("tablescore.example", "www.tablescore.example", "tablescore-app.example")
        return if (rootUrl) WEBSITE else value
    }

    /**
     * A value equal to WEBSITE itself also matches, because it is returned as is.
     */
    fun isWebsite(value: String): Boolean = canonicalWebsite(value) == WEBSITE
}
