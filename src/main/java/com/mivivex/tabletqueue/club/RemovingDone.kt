/*
 * Callback that clears the removing flag and then runs the given removal callback.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.runtime.MutableState

private class RemovingDone(
    private val onRemoved: () -> Unit,
    private val removing: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // The flag is cleared first, so onRemoved already sees it as false.
        removing.value = false
        onRemoved()
    }
}
