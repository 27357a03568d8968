/*
 * Draws one row of a lazy list of queue slots as a composable lambda object that the list invokes
 * with an item scope and an index. Each row shows the 1-based position, the player's name, and up,
 * down and remove buttons. The buttons pass only the row index to the callbacks, so any change to
 * the list itself is made by those callbacks.
 */
package com.mivivex.tabletqueue

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

class SlotItemContent(
    private val items: List<Pair<Long, String>>,
    private val onMoveSlotUp: (Int) -> Unit,
    private val onMoveSlotDown: (Int) -> Unit,
    private val onRemoveSlot: (Int) -> Unit
) : @Composable (LazyItemScope, Int) -> Unit {

    @Composable
    override fun invoke(lazyItemScope: LazyItemScope, index: Int) = lazyItemScope.run {
        // The Long half of the pair is ignored here; only the name is shown.
        val (_, playerName) = items[index]
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(8.dp),
            color = LocalTabletColors.current.darkSurface.copy(alpha = 0.5f)
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 8.dp, vertical = 4.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The position is 1-based, so index 0 shows "1", and the fixed 24 dp width keeps
                // the names aligned across rows.
                Text(
                    text = (index + 1).toString(),
                    modifier = Modifier.width(24.dp),
                    color = LocalTabletColors.current.gold,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Bold
                )
                // Weight 1f gives the name all the width left after the number and the buttons; a
                // long name is cut to one line with an ellipsis.
                Text(
                    text = playerName,
                    modifier = Modifier.weight(1f),
                    color = LocalTabletColors.current.offWhite,
                    fontWeight = FontWeight.Medium,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
                // This row does no bounds check, so the first row still calls onMoveSlotUp with
                // index 0.
                IconButton(onClick = { onMoveSlotUp(index) }) { Text("▲", color = LocalTabletColors.current.offWhite) }
                IconButton(onClick = { onMoveSlotDown(index) }) { Text("▼", color = LocalTabletColors.current.offWhite) }
                IconButton(onClick = { onRemoveSlot(index) }) { Text("✕", color = LocalTabletColors.current.offWhite) }
            }
        }
    }
}
