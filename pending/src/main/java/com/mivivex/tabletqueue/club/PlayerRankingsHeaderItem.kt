package com.mivivex.tabletqueue.club

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Add
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.runtime.internal.composableLambda

/**
 * List header item for the players section: a title with a create-player action.
 */
private class PlayerRankingsHeaderItem(
    private val onAdd: () -> Unit
) : (LazyItemScope, Composer, Int) -> Unit {
    override fun invoke(
        items: LazyItemScope,
        composer: Composer,
        changed: Int
    ) {
        // When the composer allows skipping and these flags show no changed input, the body is
        // skipped and skipToGroupEnd keeps the group structure intact.
        if ((changed and 0x51) == 16 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        // Trace start and end are paired around the body; each start needs its end.
        if (isTraceInProgress()) {
            traceEventStart(-2019280049, changed, -1, "com.mivivex.tabletqueue.club.PlayerRankingsScreen.<anonymous>.<anonymous> (PlayerRankingsScreen.kt:48)")
        }
        // The action slot lambda is keyed -1897205716, the same key CreatePlayerButton traces
        // with.
        SectionTitle(
            "Players",
            "Club player directory",
            false,
            composableLambda(composer, -1897205716, true, CreatePlayerButton(onAdd)),
            composer,
            3126,
            4
        )
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}

/** Action slot of the players section title: the "Create player" button. */
private class CreatePlayerButton(
    private val onAdd: () -> Unit
) : (Composer, Int) -> Unit {
    override fun invoke(
        composer: Composer,
        changed: Int
    ) {
        // Same skip rule as the header, using this lambda's own flag mask.
        if ((changed and 0xb) == 2 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(-1897205716, changed, -1, "com.mivivex.tabletqueue.club.PlayerRankingsScreen.<anonymous>.<anonymous>.<anonymous> (PlayerRankingsScreen.kt:48)")
        }
        // onAdd is passed straight through, so the button runs the header's callback.
        SoftButton(
            "Create player",
            onAdd,
            null,
            Icons.Outlined.Add,
            false,
            false,
            composer,
            6,
            52
        )
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
