/*
 * Callback that drops the pending restore preview by setting its state to null.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.runtime.MutableState

private class ClearRestorePreview(
    private val restorePreview: MutableState<ClubRestorePreview?>,
) : () -> Unit {
    override fun invoke() {
        restorePreview.value = null
    }
}
