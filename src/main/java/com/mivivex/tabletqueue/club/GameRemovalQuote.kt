package com.mivivex.tabletqueue.club

/**
 * With an empty changes list, canRemove is true, since all() holds for no elements.
 */
data class GameRemovalQuote(
    val game: ClubGame,
    val changes: List<GameRemovalBalance>,
    val legacyEarningUnknown: Boolean
) {
    // Removal is only allowed when no balance would end up negative.
    val canRemove: Boolean
        get() = changes.all { it.after >= 0L }
}
