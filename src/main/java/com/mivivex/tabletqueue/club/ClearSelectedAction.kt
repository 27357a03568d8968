/*
 * Callback that clears the shared selection by setting it to null.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.runtime.MutableState

internal class ClearSelectedAction(
    private val selected: MutableState<Long?>,
) : () -> Unit {
    override fun invoke() {
        selected.value = null
    }
}
