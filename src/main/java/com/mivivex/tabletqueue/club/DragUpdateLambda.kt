/*
 * Handles each pointer move while a drag session exists. It records the pointer's root-space y,
 * consumes the change, and lets DraggableQueueUpdateDrag work from the shared state.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.layout.LayoutCoordinates

private class DragUpdateLambda(
    private val drag: MutableState<QueueDragSession?>,
    private val coordinates: MutableState<LayoutCoordinates?>,
    private val pointerY: MutableFloatState,
    private val currentEnabled: State<Boolean>,
    private val currentQueue: State<List<Long>>,
    private val order: MutableState<List<Long>>,
    private val contentTop: MutableFloatState,
) : (PointerInputChange, Offset) -> Unit {
    override fun invoke(change: PointerInputChange, dragAmount: Offset) {
        // With no session, which the start callback sets, the move is left unconsumed and nothing
        // changes.
        if (drag.value != null) {
            // If the item is detached, pointerY keeps its last value and the update still runs
            // with it.
            coordinates.value?.takeIf { it.isAttached }?.let {
                pointerY.floatValue = it.localToRoot(change.position).y
            }
            change.consume()
            DraggableQueueUpdateDrag(
                drag = drag,
                currentEnabled = currentEnabled,
                currentQueue = currentQueue,
                order = order,
                pointerY = pointerY,
                contentTop = contentTop,
            )
        }
    }
}
