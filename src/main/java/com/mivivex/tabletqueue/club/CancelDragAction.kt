/*
 * Wraps DraggableQueueCancelDrag as a no-argument callback, handing it the shared drag session,
 * the current queue and the displayed order state.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

/** Cancels the running drag. */
internal class CancelDragAction(
    private val drag: MutableState<QueueDragSession?>,
    private val currentQueue: State<List<Long>>,
    private val order: MutableState<List<Long>>,
) : () -> Unit {
    override fun invoke() {
        DraggableQueueCancelDrag(drag, currentQueue, order)
    }
}
