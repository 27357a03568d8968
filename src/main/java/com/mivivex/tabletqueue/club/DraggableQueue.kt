/*
 * Renders a queue of player ids as rows that can be reordered by long-press dragging or by per-row
 * up and down buttons and accessibility actions, or removed after a confirmation dialog. A local
 * display order mirrors the incoming queue except during a drag, when it follows the order
 * computed by the QueueDragSession; changes leave only through onChange, which receives a complete
 * new list. The pointer position is kept in root coordinates and compared with the column's root
 * top, so a per-frame loop that autoscrolls the LazyListState also reorders rows as content slides
 * under a still finger. The top-level helpers cover the drag lifecycle: recompute the order while
 * the queue and enabled flag are unchanged, commit on release, restore the queue on cancel, and
 * make single-step moves.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.animateScrollBy
import androidx.compose.foundation.gestures.detectDragGesturesAfterLongPress
import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ArrowDownward
import androidx.compose.material.icons.outlined.ArrowUpward
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.DragHandle
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.zIndex
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.semantics.CustomAccessibilityAction
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.customActions
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.math.abs
import kotlinx.coroutines.launch

/**
 * Rows are keyed by id and heights are stored per id, so each id names one row. viewport is
 * compared directly with root-coordinate pointer and column positions, so it is a root-coordinate
 * area; an empty rect turns autoscroll off.
 */
@Composable
fun DraggableQueue(
    queue: List<Long>,
    club: ClubSnapshot,
    enabled: Boolean,
    list: LazyListState,
    viewport: Rect,
    onChange: (List<Long>) -> Unit,
) {
    // The order actually drawn; it differs from queue only during a drag or after a button move
    // that the parent has not yet echoed back.
    val order = remember { mutableStateOf(queue) }
    val removing = remember { mutableStateOf<Long?>(null) }
    val drag = remember { mutableStateOf<QueueDragSession?>(null) }
    // Root-coordinate y of the finger, set at drag start and then advanced by each drag delta.
    val pointerY = remember { mutableFloatStateOf(0f) }
    // Root y of the column's top, refreshed on every layout, so it changes as the list scrolls.
    val contentTop = remember { mutableFloatStateOf(0f) }
    val contentWidth = remember { mutableIntStateOf(0) }
    val coordinates = remember { mutableStateOf<LayoutCoordinates?>(null) }
    // Measured row heights in px keyed by id, so a height follows its row when the row changes
    // position; unmeasured rows count as 0.
    val heights = remember { mutableStateMapOf<Long, Int>() }
    // The gesture detector, the frame loop and callbacks outlive recompositions and read these
    // holders to see the latest arguments without restarting.
    val currentQueue = rememberUpdatedState(queue)
    val currentEnabled = rememberUpdatedState(enabled)
    val currentViewport = rememberUpdatedState(viewport)
    val currentOnChange = rememberUpdatedState(onChange)
    val haptic = LocalHapticFeedback.current
    val coroutineScope = rememberCoroutineScope()
    val density = LocalDensity.current
    val gap = with(density) { 4.dp.toPx() }
    val edge = with(density) { 56.dp.toPx() }
    val maxSpeed = with(density) { 320.dp.toPx() }
    // Passed to the drag session and also used to shift the start of the no-drag zone at the right
    // edge.
    val hysteresis = with(density) { 8.dp.toPx() }
    // Width kept at the right edge for the row buttons; a long press there does not start a drag.
    val toolbarWidth = with(density) { 144.dp.toPx() }

    val cancel = CancelDragAction(drag, currentQueue, order)
    val drop = DropOnRelease(drag, currentEnabled, currentQueue, pointerY, contentTop, order, currentOnChange)
    fun move(id: Long, delta: Int) = DraggableQueueMove(currentEnabled, drag, currentQueue, order, currentOnChange, id, delta)
    fun update() = DraggableQueueUpdateDrag(drag, currentEnabled, currentQueue, order, pointerY, contentTop)

    // Outside a drag the order simply follows queue. During a drag, a new queue or disabling ends
    // the drag; otherwise the drag's own order is kept.
    LaunchedEffect(queue, enabled) {
        val current = drag.value
        if (current != null && (!enabled || queue != current.original)) cancel()
        else if (current == null) order.value = queue
    }
    val session = drag.value
    // While dragging, scroll the list once per frame when the pointer nears the viewport edges.
    LaunchedEffect(session) {
        // Primes the frame time so the first elapsed value measures one real frame.
        var frame = withFrameNanos { it }
        while (drag.value != null) {
            val next = withFrameNanos { it }
            // Seconds since the last frame, capped at 32 ms so a stalled frame cannot produce a
            // large jump.
            val elapsed = ((next - frame) / 1_000_000_000f).coerceIn(0f, .032f)
            val current = drag.value ?: break
            val area = currentViewport.value
            val direction = if (area.isEmpty) 0f else {
                // Scroll up only when the pointer is inside the top edge band and the column's top
                // lies above that band's bottom, so there is content left to reveal.
                val upper = pointerY.floatValue < area.top + edge && contentTop.floatValue < area.top + edge
                val lower = pointerY.floatValue > area.bottom - edge && contentTop.floatValue + current.contentHeight > area.bottom - edge
                when {
                    upper -> -((area.top + edge - pointerY.floatValue) / edge).coerceIn(0f, 1f)
                    // Depth into the band from 0 to 1: with a 56-px band and the pointer 28 px
                    // above the bottom threshold, direction is 0.5.
                    lower -> ((pointerY.floatValue - area.bottom + edge) / edge).coerceIn(0f, 1f)
                    else -> 0f
                }
            }
            // Squaring the depth eases the speed: at depth 0.5 and a 16-ms frame the list moves
            // 320dp × 0.016 × 0.25, about 1.3dp.
            if (direction != 0f) list.scrollBy(maxSpeed * elapsed * direction * abs(direction))
            frame = next
            // Scrolling moves content under a still pointer, so the order is recomputed every
            // frame, not only on pointer moves.
            update()
        }
    }
    removing.value?.let { id ->
        QueueRemovalConfirmation(
            name = nameOf(club, id),
            enabled = enabled && id in queue,
            onDismiss = { removing.value = null },
            onConfirm = {
                if (currentEnabled.value && id in currentQueue.value) {
                    // Both conditions are re-checked against the latest values at confirm time,
                    // and the minus removes the id from the latest queue, not from the one shown
                    // when the dialog opened.
                    currentOnChange.value(currentQueue.value - id)
                }
                removing.value = null
            },
        )
    }
    LaunchedEffect(queue) {
        // A pending removal is dropped once its id has left the queue, so the dialog never targets
        // a missing player.
        if (removing.value != null && removing.value !in queue) removing.value = null
    }

    Column(
        Modifier
            .fillMaxWidth()
            .onGloballyPositioned { layout ->
                coordinates.value = layout
                contentTop.floatValue = layout.positionInRoot().y
                contentWidth.intValue = layout.size.width
            }
            .pointerInput(enabled, density.density, density.fontScale, contentWidth.intValue) {
                // The block restarts when enabled, density, font scale or width changes, because
                // the captured px values depend on them; while disabled no detector is installed.
                if (!enabled) return@pointerInput
                detectDragGesturesAfterLongPress(
                    onDragStart = { offset ->
                        if (!currentEnabled.value) return@detectDragGesturesAfterLongPress
                        val coordinate = coordinates.value ?: return@detectDragGesturesAfterLongPress
                        val controlStart = if (coordinate.size.width <= 0) Float.MAX_VALUE else {
                            // With a 800-px width, a 288-px toolbar and 16-px hysteresis, presses
                            // at x ≥ 528 are ignored.
                            coordinate.size.width - toolbarWidth + hysteresis
                        }
                        if (offset.x >= controlStart) return@detectDragGesturesAfterLongPress
                        val current = currentQueue.value
                        var rowTop = 0f
                        val index = current.indexOfFirst { id ->
                            val rowBottom = rowTop + (heights[id] ?: 0)
                            // Row bounds are inclusive, so a press in the gap between rows hits
                            // nothing and leaves index at -1.
                            val hit = offset.y in rowTop..rowBottom
                            // Rows are laid out with the same gap, so this walk rebuilds each
                            // row's top from the heights.
                            rowTop = rowBottom + gap
                            hit
                        }
                        if (index < 0) return@detectDragGesturesAfterLongPress
                        haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                        order.value = current
                        pointerY.floatValue = coordinate.localToRoot(offset).y
                        var slotTop = 0f
                        val slots = current.map { id -> QueueDragSlot(id, slotTop, (heights[id] ?: 0).toFloat()).also { slotTop += it.height + gap } }
                        drag.value = QueueDragSession(
                            id = current[index],
                            original = current,
                            slots = slots,
                            grabOffset = offset.y - slots[index].top,
                            hysteresis = hysteresis,
                        )
                        coroutineScope.launch { list.animateScrollBy(0f) }
                    },
                    onDragEnd = { drop() },
                    onDragCancel = { cancel() },
                ) { change, delta ->
                    pointerY.floatValue += delta.y
                    // Each move recomputes the order from the new pointer position; consuming the
                    // change keeps the list from scrolling with the same gesture.
                    update()
                    change.consume()
                }
            },
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        // Each row's resting top offset within the column, accumulated from measured heights.
        var rowTop = 0f
        // Rows follow the display order, so during a drag the other rows shift into their new
        // places while the dragged row floats.
        order.value.forEachIndexed { position, id ->
            val top = rowTop
            rowTop += (heights[id] ?: 0) + gap
            // Keying by id keeps each row's state and measured size attached to its player as
            // positions change.
            key(id) {
                val displayName = nameOf(club, id)
                val dragDescription = ct(
                    "Hold and drag $displayName to reorder",
                    "Maintenez et déplacez $displayName pour réordonner",
                )
                val moveUp = ct("Move up", "Monter")
                val moveDown = ct("Move down", "Descendre")
                // Buttons and actions are inactive during a drag so that a single-step move cannot
                // race the drag's order.
                val interactive = enabled && drag.value == null
                Row(
                    Modifier
                        .fillMaxWidth()
                        .onSizeChanged { heights[id] = it.height }
                        .zIndex(if (drag.value?.id == id) 1f else 0f)
                        .graphicsLayer {
                            // The dragged row is drawn at the session's visualTop for the current
                            // pointer and column top, offset from its resting top; other rows stay
                            // in place.
                            translationY = if (drag.value?.id == id) drag.value!!.visualTop(pointerY.floatValue, contentTop.floatValue) - top else 0f
                            shadowElevation = if (drag.value?.id == id) 8.dp.toPx() else 0f
                            shape = RoundedCornerShape(16.dp)
                            clip = true
                        }
                        .background(if (drag.value?.id == id) MiviVexTokens.positiveContainer else MiviVexTokens.surface, RoundedCornerShape(16.dp))
                        .semantics {
                            // Move up is offered only above the first position and move down only
                            // below the last, matching the buttons' enabled state.
                            customActions = if (!interactive) emptyList() else buildList {
                                if (position > 0) add(CustomAccessibilityAction(moveUp, MoveUpAction(id, currentEnabled, drag, currentQueue, order, currentOnChange)))
                                if (position < order.value.lastIndex) add(CustomAccessibilityAction(moveDown, MoveDownAction(id, currentEnabled, drag, currentQueue, order, currentOnChange)))
                            }
                        },
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Column(
                        Modifier
                            .width(48.dp)
                            .heightIn(min = 56.dp)
                            .semantics { contentDescription = dragDescription },
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        UiIcon(Icons.Outlined.DragHandle, null, Modifier.size(20.dp), tint = muted)
                        // Position is 0-based, so the shown rank is one higher.
                        UiText((position + 1).toString(), color = burgundy, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                    }
                    Column(Modifier.weight(1f), verticalArrangement = Arrangement.Top) {
                        Text(displayName, fontSize = if (phoneLayout()) 14.sp else 16.sp, fontWeight = FontWeight.SemiBold, overflow = TextOverflow.Ellipsis, maxLines = 2)
                        UiText(
                            if (phoneLayout()) "#$id" else "PLAYER #$id",
                            color = muted,
                            fontSize = 12.sp,
                        )
                    }
                    Row(
                        Modifier.background(MiviVexTokens.container, RoundedCornerShape(16.dp)),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top,
                    ) {
                        // Moves by one step; the enabled flag repeats the bounds check that
                        // DraggableQueueMove also makes.
                        IconButton({ move(id, -1) }, Modifier.size(MiviVexTokens.Touch), enabled = interactive && position > 0) {
                            UiIcon(Icons.Outlined.ArrowUpward, moveUp, Modifier.size(18.dp), tint = if (interactive && position > 0) burgundy else MiviVexTokens.onDisabled.copy(alpha = .45f))
                        }
                        IconButton({ move(id, 1) }, Modifier.size(MiviVexTokens.Touch), enabled = interactive && position < order.value.lastIndex) {
                            UiIcon(Icons.Outlined.ArrowDownward, moveDown, Modifier.size(18.dp), tint = if (interactive && position < order.value.lastIndex) burgundy else MiviVexTokens.onDisabled.copy(alpha = .45f))
                        }
                        // Opens the confirmation dialog rather than removing at once.
                        IconButton({ removing.value = id }, Modifier.size(MiviVexTokens.Touch), enabled = interactive) {
                            UiIcon(Icons.Outlined.Close, ct("Remove from queue", "Retirer de la file"), Modifier.size(20.dp), tint = if (interactive) MiviVexTokens.error else MiviVexTokens.onDisabled.copy(alpha = .45f))
                        }
                    }
                }
            }
        }
    }
}

internal fun DraggableQueueCancelDrag(drag: MutableState<QueueDragSession?>, currentQueue: State<List<Long>>, order: MutableState<List<Long>>) {
    // Without an active session this does nothing, so repeated cancels are harmless.
    if (drag.value != null) {
        drag.value = null
        // Restores the order to the latest queue, dropping any order from the drag.
        order.value = currentQueue.value
    }
}

internal fun DraggableQueueDrop(drag: MutableState<QueueDragSession?>, currentEnabled: State<Boolean>, currentQueue: State<List<Long>>, pointerY: MutableFloatState, contentTop: MutableFloatState, order: MutableState<List<Long>>, currentOnChange: State<(List<Long>) -> Unit>) {
    val value = drag.value ?: return
    // The drag result is committed only if the feature is still on and the queue has not changed
    // since the drag began; otherwise the latest queue wins.
    val finalized = currentEnabled.value && currentQueue.value == value.original
    val committed = if (finalized) value.move(pointerY.floatValue, contentTop.floatValue) else currentQueue.value
    // The session is cleared before the order is set, so rows stop following the pointer in the
    // same update that fixes their positions.
    drag.value = null
    order.value = committed
    // onChange is skipped when the row was dropped back into its starting position.
    if (finalized && committed != value.original) currentOnChange.value(committed)
}

internal fun DraggableQueueMove(currentEnabled: State<Boolean>, drag: MutableState<QueueDragSession?>, currentQueue: State<List<Long>>, order: MutableState<List<Long>>, commit: State<(List<Long>) -> Unit>, id: Long, direction: Int) {
    // Ignored while disabled or during a drag.
    if (!currentEnabled.value || drag.value != null) return
    val current = currentQueue.value
    val index = current.indexOf(id)
    val target = index + direction
    // The index check matters: a missing id gives -1, and -1 + 1 = 0 would otherwise pass the
    // range check.
    if (index >= 0 && target in current.indices) {
        // For [5, 7, 9] with id 9 and direction -1: remove index 2 to get [5, 7], then insert at 1
        // to get [5, 9, 7].
        val moved = current.toMutableList().apply { removeAt(index); add(target, id) }
        // The order updates before the parent answers, so the row moves at once; the queue effect
        // resyncs once the parent passes a new queue.
        order.value = moved
        commit.value(moved)
    }
}

internal fun DraggableQueueUpdateDrag(drag: MutableState<QueueDragSession?>, currentEnabled: State<Boolean>, currentQueue: State<List<Long>>, order: MutableState<List<Long>>, pointerY: MutableFloatState, contentTop: MutableFloatState) {
    val value = drag.value ?: return
    // Called on every pointer move and autoscroll frame; if the queue changed or the feature was
    // disabled mid-drag, the drag is cancelled, not applied to the new list.
    if (currentEnabled.value && currentQueue.value == value.original) {
        order.value = value.move(pointerY.floatValue, contentTop.floatValue)
    } else DraggableQueueCancelDrag(drag, currentQueue, order)
}
