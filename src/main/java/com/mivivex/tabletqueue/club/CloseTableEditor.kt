/*
 * Callback that hides the table editor by setting its visibility flag to false.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.runtime.MutableState

private class CloseTableEditor(
    private val showTableEditor: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showTableEditor.value = false
    }
}
