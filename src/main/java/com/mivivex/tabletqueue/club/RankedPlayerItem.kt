/*
 * Renders the ranked player card for the element at the given index, passing the sort and the
 * click handler through. The element must be a RankedClubPlayer, or the cast throws.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class RankedPlayerItem(
    private val items: List<Any?>,
    private val sort: PlayerRankingSort,
    private val onPlayer: Function1<ClubPlayer, Unit>
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        RankedPlayerCard(
            items[index] as RankedClubPlayer,
            sort,
            onPlayer
        )
    }
}
