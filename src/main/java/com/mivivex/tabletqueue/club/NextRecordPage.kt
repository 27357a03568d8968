/*
 * Callback that advances the shared recordPage counter by one each call.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.runtime.MutableIntState

private class NextRecordPage(
    private val recordPage: MutableIntState
) : () -> Unit {
    override fun invoke() {
        recordPage.intValue += 1
    }
}
