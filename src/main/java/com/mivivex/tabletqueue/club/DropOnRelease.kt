/*
 * Wraps DraggableQueueDrop as a no-argument callback for the end of a gesture. It passes the
 * session, the pointer and content-top positions, the displayed order and the commit callback held
 * in State.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

/** Drops the dragged row when the gesture ends. */
internal class DropOnRelease(
    private val drag: MutableState<QueueDragSession?>,
    private val currentEnabled: State<Boolean>,
    private val currentQueue: State<List<Long>>,
    private val pointerY: MutableFloatState,
    private val contentTop: MutableFloatState,
    private val order: MutableState<List<Long>>,
    private val commit: State<(List<Long>) -> Unit>,
) : () -> Unit {
    override fun invoke() {
        DraggableQueueDrop(drag, currentEnabled, currentQueue, pointerY, contentTop, order, commit)
    }
}
