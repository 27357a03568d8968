/*
 * Records a queue row's id and vertical extent in list content coordinates for drag targeting.
 */
package com.mivivex.tabletqueue.club

internal data class QueueDragSlot(val id: Long, val top: Float, val height: Float) {
    val center get() = top + height / 2f
}
