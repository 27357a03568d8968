/*
 * Dismisses the archive confirmation by clearing its shared visibility flag and doing nothing
 * else.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.runtime.MutableState

internal class ArchiveConfirmDismiss(
    private val archiveConfirm: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        archiveConfirm.value = false
    }
}
