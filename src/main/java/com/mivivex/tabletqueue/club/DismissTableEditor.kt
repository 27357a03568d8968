/*
 * Callback that hides the table editor and has the same effect as CloseTableEditor.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.runtime.MutableState

private class DismissTableEditor(
    private val showTableEditor: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showTableEditor.value = false
    }
}
