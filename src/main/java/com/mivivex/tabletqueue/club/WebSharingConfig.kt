/*
 * Holds website sync settings; validate checks them in order and throws IllegalArgumentException
 * with a user-facing message at the first broken rule.
 */
package com.mivivex.tabletqueue.club

import java.net.URI

/** User-entered website sync settings. */
data class WebSharingConfig(
    val url: String = "",
    val token: String = "",
    val enabled: Boolean = false
) {
    fun validate() {
        // Checked before the enabled flag, so this address is refused even when syncing is off.
        if (isOriginalWebsite(url)) {
            throw IllegalArgumentException("This copy is disconnected from the original website. Enter a different website address.")
        }
        if (!enabled) return
        val uri = runCatching { URI(url) }.getOrNull()
        val validHttps = uri != null &&
                uri.scheme == "https" &&
                !uri.host.isNullOrBlank() &&
                uri.rawUserInfo == null &&
                uri.rawQuery == null &&
                uri.rawFragment == null &&
                uri.rawPath in listOf("", "/")
        if (!validHttps) {
            throw IllegalArgumentException("Enter the HTTPS website address only, for example https://your-club.example.")
        }
        if (token.length !in 32..256 || !token.all { it.isLetterOrDigit() || it == '_' || it == '-' }) {
            throw IllegalArgumentException("Use the website sync token (32–256 letters, numbers, underscores or dashes).")
        }
    }
}
