/*
 * Failure callback for a CSV export that posts an error notice whose detail is the received
 * message.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.runtime.MutableState

internal class ClubAppCsvExportError(
    private val fileFeedback: MutableState<FileFeedback?>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        // Each call replaces whatever notice fileFeedback held before.
        fileFeedback.value =
            FileFeedback(
                title = "Could not export CSV",
                detail = it,
                tone = NoticeTone.ERROR,
            )
    }
}
