/*
 * Callback that decrements the shared recordPage counter by one per call.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.runtime.MutableIntState

private class PreviousRecordPage(
    private val recordPage: MutableIntState
) : () -> Unit {
    override fun invoke() {
        recordPage.intValue -= 1
    }
}
