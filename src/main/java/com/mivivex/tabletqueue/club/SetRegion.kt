package com.mivivex.tabletqueue.club

internal class SetRegion(
    private val country: String,
    private val controller: ClubController
) {
    suspend fun run() {
        // The currency comes from the country; requireSelection checks the pair before saving.
        val currency = ClubRegion.countries[country].orEmpty()
        ClubRegion.requireSelection(country, currency)
        controller.store.savePreferences(
            controller.store.preferences().copy(country = country, currency = currency),
        )
    }
}
