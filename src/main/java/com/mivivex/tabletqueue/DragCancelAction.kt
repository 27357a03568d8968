/*
 * Cancelling a drag resets all four shared drag states, the player id and both indices to null and
 * the offset to zero, without reordering the queue.
 */
package com.mivivex.tabletqueue

import androidx.compose.runtime.MutableState

internal class DragCancelAction(
    private val draggingPlayerIdState: MutableState<Long?>,
    private val draggingFromIndexState: MutableState<Int?>,
    private val draggingTargetIndexState: MutableState<Int?>,
    private val draggingOffsetPxState: MutableState<Float>,
) : () -> Unit {
    override fun invoke() {
        draggingPlayerIdState.value = null
        draggingFromIndexState.value = null
        draggingTargetIndexState.value = null
        draggingOffsetPxState.value = 0f
    }
}
