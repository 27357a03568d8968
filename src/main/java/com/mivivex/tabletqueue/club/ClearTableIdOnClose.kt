/*
 * Close callback that sets the shared table id state back to null.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.runtime.MutableState

private class ClearTableIdOnClose(
    private val tableId: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        tableId.value = null
    }
}
