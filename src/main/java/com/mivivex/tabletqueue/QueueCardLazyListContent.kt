/*
 * Builds the rows of a drag-to-reorder queue in a lazy list, where each entry pairs a Long id with
 * a display name. The class is itself a function of LazyListScope, so an instance can be handed to
 * a lazy list as its content; invoking it emits one keyed item per queue entry. Four shared
 * MutableState holders (dragged id, origin index, target index, pixel offset) are read here to
 * style each row and are passed to dragGestureBlock together with onReorderQueue and rowStepPx.
 * queueCardContent draws each row's body and receives onRemoveQueue.
 */
package com.mivivex.tabletqueue

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import java.util.Locale

internal class QueueCardLazyListContent(
    private val queue: List<Pair<Long, String>>,
    private val draggingPlayerId: MutableState<Long?>,
    private val draggingTargetIndex: MutableState<Int?>,
    private val draggingOffsetPx: MutableState<Float>,
    private val haptic: HapticFeedback,
    private val draggingFromIndex: MutableState<Int?>,
    private val onReorderQueue: (Int, Int) -> Unit,
    private val rowStepPx: Float,
    private val onRemoveQueue: (Int) -> Unit,
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        with(scope) {
            // Rows are keyed through QueueItemKeyFactory, so item state follows the key when the
            // queue is reordered.
            items(
                count = queue.size,
                key = { index -> QueueItemKeyFactory(index, queue[index]) },
                contentType = { null },
            ) { index ->
                val card = queue[index]
                // The dragged row is matched by card id rather than by index, so its highlight
                // stays on the same card even if its position changes.
                val isDraggingThis = draggingPlayerId.value == card.first
                // Another card is being dragged over this row's slot.
                val isDropTarget = draggingPlayerId.value != null && draggingPlayerId.value != card.first && draggingTargetIndex.value == index
                // Splits on single spaces and drops blank parts, so repeated spaces cause no gaps.
                // For example, "ana  maria lopez" gives "AM". A name with no non-blank parts gives
                // an empty string.
                val initials = card.second.split(" ").filter { it.isNotBlank() }.take(2).joinToString("") { part -> part.take(1).uppercase(Locale.getDefault()) }

                val cardBackground = if (isDraggingThis) LocalTabletColors.current.goldDark else LocalTabletColors.current.darkSurfaceElevated
                // Order matters: the dragged card's own border wins over the drop-target check,
                // and every other row falls back to medium gray at half alpha.
                val borderColor = when {
                    isDraggingThis -> LocalTabletColors.current.gold
                    isDropTarget -> LocalTabletColors.current.gold.copy(alpha = 0.7f)
                    else -> LocalTabletColors.current.mediumGray.copy(alpha = 0.5f)
                }

                // Keyed on isDraggingThis, so the layer block is rebuilt only when this row starts
                // or stops being dragged. It receives the offset state holder rather than its
                // current value.
                val dragBlock: GraphicsLayerScope.() -> Unit =
                    remember(isDraggingThis) { DraggingGraphicsLayer(isDraggingThis, draggingOffsetPx) }

                // zIndex 2 draws the dragged card above its neighbours while it is moved across
                // them.
                Surface(
                    modifier = Modifier
                        .fillMaxWidth()
                        .zIndex(if (isDraggingThis) 2f else 0f)
                        .graphicsLayer(dragBlock)
                        .pointerInput(card.first, queue) {
                            // pointerInput is keyed on the card id and the queue, so the gesture
                            // handler restarts when either changes and does not keep an old index
                            // or list.
                            dragGestureBlock(
                                pair = card,
                                index = index,
                                haptic = haptic,
                                draggingPlayerIdState = draggingPlayerId,
                                draggingFromIndexState = draggingFromIndex,
                                draggingTargetIndexState = draggingTargetIndex,
                                draggingOffsetPxState = draggingOffsetPx,
                                onReorderQueue = onReorderQueue,
                                rowStepPx = rowStepPx,
                                queue = queue,
                            )
                        },
                    shape = RoundedCornerShape(12.dp),
                    color = cardBackground,
                    border = BorderStroke(1.5.dp, borderColor),
                ) {
                    // The row index is passed so a removal targets this card's current position.
                    queueCardContent(
                        index = index,
                        onRemoveQueue = onRemoveQueue,
                        isDraggingThis = isDraggingThis,
                        initials = initials,
                        card = card,
                    )
                }
            }
        }
    }
}
