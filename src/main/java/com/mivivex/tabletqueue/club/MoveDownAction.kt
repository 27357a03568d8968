/*
 * Binds one entry id to DraggableQueueMove with direction 1, giving a no-argument callback over
 * the shared enabled flag, drag session, queue, order and commit state.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

/** Moves the entry one position later. See [MoveUpAction]. */
internal class MoveDownAction(
    private val id: Long,
    private val currentEnabled: State<Boolean>,
    private val drag: MutableState<QueueDragSession?>,
    private val currentQueue: State<List<Long>>,
    private val order: MutableState<List<Long>>,
    private val commit: State<(List<Long>) -> Unit>,
) : () -> Boolean {
    override fun invoke(): Boolean {
        DraggableQueueMove(
            currentEnabled = currentEnabled,
            drag = drag,
            currentQueue = currentQueue,
            order = order,
            commit = commit,
            id = id,
            direction = 1,
        )
        // The result does not depend on the move: true is returned after every call that
        // completes.
        return true
    }
}
