/*
 * Discards any pending encoded player image by setting its state to null.
 */
package com.mivivex.tabletqueue

import androidx.compose.runtime.MutableState

private class ClearPlayerImageBase64(
    private val playerImageBase64: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        playerImageBase64.value = null
    }
}
