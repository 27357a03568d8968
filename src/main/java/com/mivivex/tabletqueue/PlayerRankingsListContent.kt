/*
 * Fills a lazy list with one rounded, full-width row per player, alternating background colours by
 * position, and hands each row's contents to PlayerRowContent.
 */
package com.mivivex.tabletqueue

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class PlayerRankingsListContent(
    private val players: List<RemotePlayer>
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        // Rows keep the order of the given list, and nothing is sorted here.
        scope.itemsIndexed(players) { index, player ->
            val rowColor = if (index % 2 == 0) {
                LocalTabletColors.current.darkSurfaceElevated
            } else {
                LocalTabletColors.current.darkSurface
            }
            Surface(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(6.dp),
                color = rowColor
            ) {
                PlayerRowContent(player = player)
            }
        }
    }
}
