/*
 * Resets the removing flag to false and clears the viewed game; both are Compose state, so their
 * readers recompose.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.runtime.MutableState

internal class CloseRemoveAction(
    private val removing: MutableState<Boolean>,
    private val viewing: MutableState<ClubGame?>
) : () -> Unit {
    override fun invoke() {
        removing.value = false
        viewing.value = null
    }
}
