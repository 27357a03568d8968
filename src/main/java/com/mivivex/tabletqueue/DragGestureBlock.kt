/*
 * Attaches a long-press-then-drag gesture to one queue row and builds one handler per phase around
 * the same four state holders, so all phases act on one shared drag. Each move adds to the offset
 * and sets the target index. An end reports a changed position to onReorderQueue and then clears
 * the state, while a cancel clears it without reordering. The start phase is given the row's pair,
 * index and haptic feedback along with those states.
 */
package com.mivivex.tabletqueue

import androidx.compose.foundation.gestures.detectDragGesturesAfterLongPress
import androidx.compose.runtime.MutableState
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.input.pointer.PointerInputScope

/**
 * The index is this row's position in the queue, and the move handler falls back to it when no
 * starting index is recorded. The queue length bounds where the target can land.
 */
internal suspend fun PointerInputScope.dragGestureBlock(
    pair: Pair<Long, String>,
    index: Int,
    haptic: HapticFeedback,
    draggingPlayerIdState: MutableState<Long?>,
    draggingFromIndexState: MutableState<Int?>,
    draggingTargetIndexState: MutableState<Int?>,
    draggingOffsetPxState: MutableState<Float>,
    onReorderQueue: (Int, Int) -> Unit,
    rowStepPx: Float,
    queue: List<Pair<Long, String>>
) = detectDragGesturesAfterLongPress(
    onDragStart = DragStartHandler(
        pair = pair,
        index = index,
        haptic = haptic,
        draggingPlayerId = draggingPlayerIdState,
        draggingFromIndex = draggingFromIndexState,
        draggingTargetIndex = draggingTargetIndexState,
        draggingOffsetPx = draggingOffsetPxState
    ),
    onDragEnd = DragEndAction(
        onReorderQueue = onReorderQueue,
        draggingFromIndexState = draggingFromIndexState,
        draggingTargetIndexState = draggingTargetIndexState,
        draggingPlayerIdState = draggingPlayerIdState,
        draggingOffsetPxState = draggingOffsetPxState
    ),
    onDragCancel = DragCancelAction(
        draggingPlayerIdState = draggingPlayerIdState,
        draggingFromIndexState = draggingFromIndexState,
        draggingTargetIndexState = draggingTargetIndexState,
        draggingOffsetPxState = draggingOffsetPxState
    ),
    onDrag = DragMoveAction(
        rowStepPx = rowStepPx,
        draggingFromIndexState = draggingFromIndexState,
        draggingOffsetPxState = draggingOffsetPxState,
        draggingTargetIndexState = draggingTargetIndexState,
        index = index, queue = queue
    )
)
