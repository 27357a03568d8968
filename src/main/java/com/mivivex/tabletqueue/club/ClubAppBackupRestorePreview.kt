/*
 * Receives a restore preview, stores it in restorePreview and clears any pending file notice.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.runtime.MutableState

internal class ClubAppBackupRestorePreview(
    private val restorePreview: MutableState<ClubRestorePreview?>,
    private val fileFeedback: MutableState<FileFeedback?>,
) : (ClubRestorePreview) -> Unit {
    override fun invoke(it: ClubRestorePreview) {
        restorePreview.value = it
        // Clearing fileFeedback keeps an earlier notice from staying visible next to the new
        // preview.
        fileFeedback.value = null
    }
}
