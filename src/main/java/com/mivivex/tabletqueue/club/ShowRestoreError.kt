/*
 * Shows the given detail string as an error notice stating that the backup cannot be restored.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.runtime.MutableState

private class ShowRestoreError(
    private val fileFeedback: MutableState<FileFeedback?>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        fileFeedback.value = FileFeedback("Backup cannot be restored", it, NoticeTone.ERROR)
    }
}
