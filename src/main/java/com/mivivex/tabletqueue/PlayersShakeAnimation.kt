/*
 * Shakes the players' offset when a duplicate name error is flagged, giving a long-press haptic
 * first and then swinging through shrinking offsets.
 */
package com.mivivex.tabletqueue

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType

suspend fun playersShakeAnimation(
    duplicateNameError: Boolean,
    haptic: HapticFeedback,
    shakeOffset: Animatable<Float, AnimationVector1D>
) {
    // Without the error, the function returns before any haptic or animation.
    if (!duplicateNameError) return

    haptic.performHapticFeedback(HapticFeedbackType.LongPress)

    val offsets = listOf(-18f, 18f, -12f, 12f, -6f, 6f, 0f)
    // Each animateTo suspends until its 42 ms step ends, so the seven steps run in order, about
    // 294 ms in total, and the last one returns the offset to 0.
    offsets.forEach { target ->
        shakeOffset.animateTo(
            targetValue = target,
            animationSpec = tween(durationMillis = 42)
        )
    }
}
