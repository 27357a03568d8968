/*
 * Turns each drag movement on a row into a target index by summing the vertical drag and counting
 * whole row steps from the starting row.
 */
package com.mivivex.tabletqueue

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputChange

internal class DragMoveAction(
    private val index: Int,
    private val rowStepPx: Float,
    private val queue: List<Pair<Long, String>>,
    private val draggingOffsetPxState: MutableState<Float>,
    private val draggingFromIndexState: MutableState<Int?>,
    private val draggingTargetIndexState: MutableState<Int?>,
) : (PointerInputChange, Offset) -> Unit {
    override fun invoke(change: PointerInputChange, offset: Offset) {
        change.consume()
        draggingOffsetPxState.value += offset.y
        val fromIndex = draggingFromIndexState.value ?: index
        val lastQueueIndex = queue.lastIndex
        // Target row moves by whole row steps of the accumulated vertical drag.
        val shift = (draggingOffsetPxState.value / rowStepPx).toInt()
        // Example with 100 px rows from row 1: an offset of 250 gives shift 2 and target 3. An
        // offset of -150 truncates to shift -1 and target 0. Any shift past either end is clamped
        // to the queue.
        val newTarget = (fromIndex + shift).coerceIn(0, lastQueueIndex)
        draggingTargetIndexState.value = newTarget
    }
}
