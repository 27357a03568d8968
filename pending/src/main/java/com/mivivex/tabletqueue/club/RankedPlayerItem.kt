package com.mivivex.tabletqueue.club

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

internal class RankedPlayerItem(
    private val items: List<Any?>,
    private val sort: PlayerRankingSort,
    private val onPlayer: Function1<RankedClubPlayer, Unit>
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int
    ) {
        sourceInformation(composer, "C148@6730L22:LazyDsl.kt#428nma")
        // Compare scope and index only when the caller left their state unknown
        var dirty = if (changed and 0xe == 0)
            changed or (if (composer.changed(scope)) 4 else 2)
        else
            changed
        if (changed and 0x70 == 0)
            dirty = dirty or (if (composer.changed(index)) 32 else 16)
        // Skips only when the tracked arguments are reported unchanged and the composer allows
        // skipping.
        if (dirty and 731 == 146 && composer.skipping)
            composer.skipToGroupEnd()
        else {
            if (isTraceInProgress())
                traceEventStart(
                    -632812321,
                    dirty,
                    -1,
                    "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:148)"
                )
            RankedPlayerCard(
                items[index] as RankedClubPlayer,
                sort,
                onPlayer,
                composer,
                (dirty and 0xe) shr 3 and 0xe
            )
            if (isTraceInProgress())
                traceEventEnd()
        }
    }
}
