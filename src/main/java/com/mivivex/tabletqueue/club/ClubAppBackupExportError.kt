/*
 * Failure callback for a backup export that posts an error notice to the shared fileFeedback
 * state.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.runtime.MutableState

internal class ClubAppBackupExportError(
    private val fileFeedback: MutableState<FileFeedback?>,
) : (String) -> Unit {
    /**
     * The incoming message is not used, so the user always sees the same fixed guidance text.
     */
    override fun invoke(it: String) {
        fileFeedback.value =
            FileFeedback(
                title = "Could not save backup",
                detail = "The file could not be completed. Choose another writable location and try again.",
                tone = NoticeTone.ERROR,
            )
    }
}
