/*
 * Ending a drag reports the move to the reorder callback, then clears the shared drag state the
 * same way a cancel does.
 */
package com.mivivex.tabletqueue

import androidx.compose.runtime.MutableState

internal class DragEndAction(
    private val onReorderQueue: (Int, Int) -> Unit,
    private val draggingFromIndexState: MutableState<Int?>,
    private val draggingTargetIndexState: MutableState<Int?>,
    private val draggingPlayerIdState: MutableState<Long?>,
    private val draggingOffsetPxState: MutableState<Float>,
) : () -> Unit {
    override fun invoke() {
        val from = draggingFromIndexState.value
        val to = draggingTargetIndexState.value
        // The reorder runs only when both indices were recorded and differ, so dropping a row
        // where it started makes no call.
        if (from != null && to != null && from != to) onReorderQueue(from, to)
        draggingPlayerIdState.value = null
        draggingFromIndexState.value = null
        draggingTargetIndexState.value = null
        draggingOffsetPxState.value = 0f
    }
}
