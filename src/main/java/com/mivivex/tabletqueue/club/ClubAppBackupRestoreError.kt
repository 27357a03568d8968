/*
 * Failure callback for a backup restore that posts an error notice to fileFeedback.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.runtime.MutableState

internal class ClubAppBackupRestoreError(
    private val fileFeedback: MutableState<FileFeedback?>,
) : (String) -> Unit {
    /**
     * Unlike the export error, the received message becomes the detail shown to the user.
     */
    override fun invoke(it: String) {
        fileFeedback.value =
            FileFeedback(
                title = "Backup cannot be restored",
                detail = it,
                tone = NoticeTone.ERROR,
            )
    }
}
