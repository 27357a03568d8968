/*
 * Starts a reorder drag from a touch offset inside the queue item. It rebuilds each row's vertical
 * slot from the measured heights and finds the row under the finger. It then seeds the shared
 * order, pointer and drag-session state that the update, drop and cancel callbacks read
 * afterwards.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.foundation.MutatePriority
import androidx.compose.foundation.gestures.stopScroll
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.layout.LayoutCoordinates
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class DragStartLambda(
    private val toolbarWidth: Float,
    private val hysteresis: Float,
    private val scope: CoroutineScope,
    private val haptic: HapticFeedback,
    private val coordinates: MutableState<LayoutCoordinates?>,
    private val currentEnabled: State<Boolean>,
    private val currentQueue: State<List<Long>>,
    private val heights: SnapshotStateMap<Long, Int>,
    private val gap: Float,
    private val order: MutableState<List<Long>>,
    private val pointerY: MutableFloatState,
    private val drag: MutableState<QueueDragSession?>,
    private val list: LazyListState,
) : (Offset) -> Unit {
    override fun invoke(offset: Offset) {
        val itemCoordinates = coordinates.value ?: return
        if (!currentEnabled.value || !itemCoordinates.isAttached) return
        // The offset is local to the item, so with a width of 400 and a toolbarWidth of 48 the
        // handle starts at 352 and a touch at x 360 is ignored.
        val handleStart = itemCoordinates.size.width - toolbarWidth
        // Only the area left of the toolbar starts a drag.
        if (offset.x >= handleStart) return
        // Stack the rows from the top, each followed by the gap.
        var top = 0f
        // With heights 100 and 80 and a gap of 8, the slots start at 0 and 108; an id missing from
        // heights gets height 0.
        val slots = currentQueue.value.map { id ->
            val slot = QueueDragSlot(id, top, (heights[id] ?: 0).toFloat())
            top += slot.height + gap
            slot
        }
        // The range is inclusive, so y 100 hits the first row, while y 104 lands in the gap and
        // starts nothing.
        val dragged = slots.firstOrNull { slot -> offset.y in slot.top..(slot.top + slot.height) }
            ?: return
        // A row that is not laid out yet has no height; no drag starts then.
        if (slots.any { slot -> slot.height <= 0f }) return
        order.value = currentQueue.value
        // The pointer is stored in root coordinates, but grabOffset below is measured from the
        // row's own top.
        pointerY.floatValue = itemCoordinates.localToRoot(offset).y
        drag.value = QueueDragSession(
            original = currentQueue.value,
            id = dragged.id,
            slots = slots,
            grabOffset = offset.y - dragged.top,
            hysteresis = hysteresis,
        )
        // Stop any running scroll of the list before the drag starts.
        scope.launch {
            list.stopScroll(MutatePriority.UserInput)
        }
        haptic.performHapticFeedback(HapticFeedbackType.LongPress)
    }
}
