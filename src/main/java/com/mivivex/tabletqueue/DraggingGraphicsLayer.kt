/*
 * Sets the graphics layer for one row. While dragging, the row follows the shared vertical offset,
 * grows by 3 percent and casts an 18 elevation shadow; otherwise it gets no offset, scale 1 and no
 * shadow.
 */
package com.mivivex.tabletqueue

import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.GraphicsLayerScope

class DraggingGraphicsLayer(
    private val isDragging: Boolean,
    private val draggingOffsetPx: MutableState<Float>
) : (GraphicsLayerScope) -> Unit {
    override fun invoke(graphicsLayer: GraphicsLayerScope) {
        graphicsLayer.translationY = if (isDragging) {
            draggingOffsetPx.value
        } else {
            0f
        }

        graphicsLayer.scaleX = if (isDragging) 1.03f else 1f
        graphicsLayer.scaleY = if (isDragging) 1.03f else 1f
        graphicsLayer.shadowElevation = if (isDragging) 18f else 0f
    }
}
