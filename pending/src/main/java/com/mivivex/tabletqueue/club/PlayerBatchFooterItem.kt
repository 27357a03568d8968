package com.mivivex.tabletqueue.club

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

/**
 * shown and rows are fixed when the item is built, so a new limit or list needs a new instance.
 */
internal class PlayerBatchFooterItem(
    private val shown: Int,
    private val rows: List<RankedClubPlayer>
) : Function3<LazyItemScope, Composer, Int, Unit> {
    override fun invoke(
        scope: LazyItemScope,
        composer: Composer,
        changed: Int
    ) {
        // Skip when the caller reports no changes and the composer allows skipping
        if (changed and 0x51 != 16 || !composer.skipping) {
            if (isTraceInProgress())
                traceEventStart(
                    -995384003,
                    changed,
                    -1,
                    "com.mivivex.tabletqueue.club.PlayerRankingsScreen.<anonymous>.<anonymous> (PlayerRankingsScreen.kt:89)"
                )
            // The footer gets the visible count and the full total, for example 50 of 120.
            PlayerBatchFooter(shown, rows.size, composer, 0)
            if (isTraceInProgress())
                traceEventEnd()
        } else
            composer.skipToGroupEnd()
    }
}
