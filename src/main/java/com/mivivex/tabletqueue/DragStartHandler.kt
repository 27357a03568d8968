/*
 * Handles the start of a drag on one queue row by storing the row's id, taken from the pair's
 * first element, and its index in shared state, then resetting the drag offset and giving
 * long-press haptic feedback.
 */
package com.mivivex.tabletqueue

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType

class DragStartHandler(
    private val pair: Pair<Long, String>,
    private val index: Int,
    private val haptic: HapticFeedback,
    private val draggingPlayerId: MutableState<Long?>,
    private val draggingFromIndex: MutableState<Int?>,
    private val draggingTargetIndex: MutableState<Int?>,
    private val draggingOffsetPx: MutableState<Float>
) : (Offset) -> Unit {
    override fun invoke(offset: Offset) {
        draggingPlayerId.value = pair.first
        draggingFromIndex.value = index
        // The target starts at the source index, so the two agree until the drag moves.
        draggingTargetIndex.value = index
        draggingOffsetPx.value = 0f
        haptic.performHapticFeedback(HapticFeedbackType.LongPress)
    }
}
