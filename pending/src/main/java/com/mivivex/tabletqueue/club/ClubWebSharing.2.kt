package com.mivivex.tabletqueue.club

import com.caltevio.licensing.LicenseAuthority
import java.net.URI

fun activationWebsiteAddress(raw: String): String {
    val text = raw.trim()
    require(text.isNotBlank()) { "Enter your website address, for example clubsite.example." }
    val parsed = runCatching { URI(if ("://" in text) text else "https://$text") }.getOrNull()
    if (parsed == null || !parsed.scheme.equals("https", ignoreCase = true) ||
        parsed.host.isNullOrBlank() || parsed.rawUserInfo != null
    ) {
        throw IllegalArgumentException("Enter a valid HTTPS website address, for example clubsite.example.")
    }
    // Keeps only the lowercased host and any non-443 port, so equivalent inputs normalize
    // identically.
    val normalized = URI(
        "https", null, parsed.host.lowercase(),
        if (parsed.port == 443) -1 else parsed.port, null, null, null
    ).toASCIIString()
    // Validate the address with a dummy 64-character key.
    WebSharingConfig(normalized, "a".repeat(64), enabled = true).validate()
    return LicenseAuthority.canonicalWebsite(normalized)
}

private fun isOriginalWebsite(url: String): Boolean {
    val host = runCatching { URI(url.trim()).host?.trimEnd('.')?.lowercase() }.getOrNull() ?: return false
    return listOf("queue-home.example", "queue-players.example").any {
        // The leading dot matches real subdomains but not hosts that merely end in the same
        // letters.
        host == it || host.endsWith(".$it")
    }
}
