/*
 * Success callback for a CSV export that posts a fixed success notice to fileFeedback.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.runtime.MutableState

internal class ClubAppCsvExportDone(
    private val fileFeedback: MutableState<FileFeedback?>,
) : () -> Unit {
    /**
     * It takes no arguments, so the notice text never varies between calls.
     */
    override fun invoke() {
        fileFeedback.value =
            FileFeedback(
                title = "CSV saved",
                detail = "The selected results were exported successfully.",
                tone = NoticeTone.SUCCESS,
            )
    }
}
