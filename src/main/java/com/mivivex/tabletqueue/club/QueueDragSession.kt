/*
 * Tracks one queue item while it is dragged, using slot positions captured when the drag starts.
 * It clamps where the item is drawn and works out the index it would drop into. Each move call
 * returns the original order with the dragged id reinserted at the current target.
 */
package com.mivivex.tabletqueue.club

internal class QueueDragSession(
    val original: List<Long>,
    val id: Long,
    slots: List<QueueDragSlot>,
    val grabOffset: Float,
    private val hysteresis: Float,
) {
    /**
     * Throws if id has no slot, so slots must include the dragged item.
     */
    private val slot = slots.first { it.id == id }
    // Midpoints between neighbouring slot centers; crossing one moves the target index.
    private val boundaries = slots.zipWithNext { previous, next -> (previous.center + next.center) / 2 }
    val height = slot.height
    val contentHeight = slots.last().let { it.top + it.height }
    var targetIndex = original.indexOf(id)
        private set

    fun visualTop(pointerRootY: Float, contentRootTop: Float): Float =
        (pointerRootY - contentRootTop - grabOffset).coerceIn(0f, (contentHeight - height).coerceAtLeast(0f))

    fun move(pointerRootY: Float, contentRootTop: Float): List<Long> {
        val draggedCenter = pointerRootY - contentRootTop - grabOffset + height / 2f
        // Hysteresis widens each boundary so jitter near a midpoint does not flip the index. For
        // example, with boundary 100 and hysteresis 8, moving up needs a center below 92.
        while (targetIndex > 0 && draggedCenter < boundaries[targetIndex - 1] - hysteresis) targetIndex--
        while (targetIndex < boundaries.size && draggedCenter > boundaries[targetIndex] + hysteresis) targetIndex++
        return original.filterNot { it == id }.toMutableList().apply { add(targetIndex, id) }
    }
}
