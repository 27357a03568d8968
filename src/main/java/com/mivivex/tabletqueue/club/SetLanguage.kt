/*
 * Saves a checked language code into preferences, then clears languageSync.
 */
package com.mivivex.tabletqueue.club

internal class SetLanguage(
    private val value: String,
    private val controller: ClubController
) {
    suspend fun run() {
        // Other codes throw IllegalArgumentException before saving.
        require(value in setOf("en", "fr", "ar"))
        controller.store.savePreferences(
            controller.store.preferences().copy(language = value),
        )
        controller.languageSync.clear()
    }
}
