package com.mivivex.tabletqueue.club

import androidx.compose.runtime.MutableState

/**
 * Resets the selection to null, the starting value from SelectedStateFactory.
 */
internal class ClearSelectedAction(
    @Suppress("PropertyName")
    private val selectedDelegate: MutableState<Long?>,
) : () -> Unit {
    override fun invoke() {
        selectedDelegate.value = null
    }
}
