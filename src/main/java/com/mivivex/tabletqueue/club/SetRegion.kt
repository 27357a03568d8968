package com.mivivex.tabletqueue.club

internal class SetRegion(
    private val country: String,
    private val controller: ClubController
) {
    suspend fun run() {
        // The region comes from the country; requireSelection checks the pair before saving.
        val region = ClubRegion.countries[country].orEmpty()
        ClubRegion.requireSelection(country, region)
        controller.store.savePreferences(
            controller.store.preferences().copy(country = country, currency = region),
        )
    }
}
