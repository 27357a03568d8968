/*
 * Renders the player batch footer from the shown count and the number of ranked rows, which is
 * read when invoked.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class PlayerBatchFooterItem(
    private val shown: Int,
    private val rows: List<RankedClubPlayer>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        PlayerBatchFooter(shown, rows.size)
    }
}
