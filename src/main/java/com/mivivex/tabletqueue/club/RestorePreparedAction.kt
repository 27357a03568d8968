/*
 * Applies a validated restore preview through the controller. It hides the preview and shows a
 * busy notice, then one of the controller's two callbacks replaces that notice with a success or
 * an error message.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.runtime.MutableState

internal class RestorePreparedAction(
    private val controller: ClubController,
    private val preview: ClubRestorePreview,
    private val restorePreview: MutableState<ClubRestorePreview?>,
    private val fileFeedback: MutableState<FileFeedback?>,
) : () -> Unit {
    override fun invoke() {
        // The preview is cleared first, which closes the confirmation. busy = true keeps
        // ClearIdleFeedback from dismissing this notice until a callback overwrites it.
        restorePreview.value = null
        fileFeedback.value = FileFeedback(
            title = "Restoring club",
            detail = "Applying the validated backup and saving your recovery copy.",
            busy = true,
        )

        // The first lambda handles success. The second receives the controller's error detail and
        // shows it in place of the busy notice.
        controller.restorePrepared(
            preview,
            { fileFeedback.value = FileFeedback(
                    "Club restored",
                    "Your backup was restored. A recovery copy of the previous data is available in Backup and restore.",
                    NoticeTone.SUCCESS,
                ) },
            { detail ->
            fileFeedback.value = FileFeedback("Backup cannot be restored", detail, NoticeTone.ERROR)
        },
        )
    }
}
