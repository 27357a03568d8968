/*
 * Callback that resets the shared table id state to null when invoked.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.runtime.MutableState

private class ClearTableId(
    private val tableId: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        tableId.value = null
    }
}
