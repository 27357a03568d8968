/*
 * Confirms archiving by hiding the confirmation flag first, then calling the supplied close
 * callback to finish.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.runtime.MutableState

internal class ArchiveConfirmConfirm(
    private val onClose: () -> Unit,
    private val archiveConfirm: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        archiveConfirm.value = false
        onClose()
    }
}
