/*
 * Resets the adjusting flag to false and clears the viewed game; both are Compose state, so their
 * readers recompose.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.runtime.MutableState

internal class CloseAdjustAction(
    private val adjusting: MutableState<Boolean>,
    private val viewing: MutableState<ClubGame?>
) : () -> Unit {
    override fun invoke() {
        adjusting.value = false
        viewing.value = null
    }
}
