/*
 * Callback that hides the player editor by setting its visibility flag to false.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.runtime.MutableState

private class ClosePlayerEditor(
    private val showPlayerEditor: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showPlayerEditor.value = false
    }
}
