/*
 * Draws a confirmation card as a rounded surface, capped in size by the enclosing constrained box,
 * and hands all of its content to SmallTableConfirmationBody. Every value is fixed at
 * construction, and invoke must be called from inside a BoxWithConstraintsScope, whose maxHeight
 * limits the card's height.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.dp

internal class SmallTableConfirmationBoxContent(
    private val icon: ImageVector,
    private val title: String,
    private val body: @Composable ColumnScope.() -> Unit,
    private val removalActions: Boolean,
    private val busy: Boolean,
    private val onDismiss: () -> Unit,
    private val enabled: Boolean,
    private val onConfirm: () -> Unit,
    private val cancel: String,
    private val confirm: String,
) {
    /**
     * The boxScope is read only for its maxHeight.
     */
    @Composable
    operator fun invoke(
        boxScope: BoxWithConstraintsScope,
    ) {
        // Width is capped at 400dp and then filled: a 320dp-wide box yields a 320dp card, while a
        // 600dp box yields 400dp. With zero elevations and no border, only color and shape mark
        // the card.
        Surface(
            modifier = Modifier
                .widthIn(max = 400.dp)
                .fillMaxWidth()
                .heightIn(max = boxScope.maxHeight)
                // Keeps taps on the card from reaching what lies behind it.
                .pointerInput(key1 = Unit) { detectTapGestures() },
            shape = RoundedCornerShape(20.dp),
            color = MiviVexTokens.surface,
            tonalElevation = 0.dp,
            shadowElevation = 0.dp,
            border = null,
        ) { SmallTableConfirmationBody(icon, title, body, removalActions, busy, onDismiss, enabled, onConfirm, cancel, confirm) }
    }
}
