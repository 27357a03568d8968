/*
 * Callback that clears the held nullable TableState by setting it to null when invoked.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.runtime.MutableState

private class FinishAllReset(private val finishAll: MutableState<TableState?>) : () -> Unit {
    override fun invoke() {
        finishAll.value = null
    }
}
