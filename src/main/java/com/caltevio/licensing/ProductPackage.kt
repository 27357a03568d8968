/*
 * Lists the product tiers with their code, title and table limit, where null means no limit.
 * Feature flags are derived from the tier: STARTER alone lacks full scoreboard, queue, loyalty and
 * tournaments, and tablet queue is on for every tier.
 */
package com.caltevio.licensing

enum class ProductPackage(
    val code: String,
    val title: String,
    val tableLimit: Int?,
) {
    STARTER("starter", "Starter", 1),
    CLUB("club", "Club", 3),
    PROFESSIONAL("professional", "Professional", 5),
    UNLIMITED("unlimited", "Unlimited", null);

    val fullScoreboard: Boolean get() = this != STARTER
    val queue: Boolean get() = this != STARTER
    val tabletQueue: Boolean get() = true
    val loyalty: Boolean get() = this != STARTER
    val tournaments: Boolean get() = this != STARTER

    companion object {
        /**
         * An unknown or empty code falls back to STARTER, so use valid to tell such codes apart.
         */
        fun fromRaw(value: String): ProductPackage =
            entries.firstOrNull { it.code == value } ?: STARTER

        fun valid(value: String): Boolean =
            entries.any { it.code == value }
    }
}
