/*
 * Success callback for a backup export. It writes a success notice into the shared fileFeedback
 * state that the UI reads.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.runtime.MutableState

internal class ClubAppBackupExportDone(
    private val recoveryExport: MutableState<Boolean>,
    private val fileFeedback: MutableState<FileFeedback?>,
) : () -> Unit {
    override fun invoke() {
        // The title is read from recoveryExport when the callback runs, not when it is
        // constructed.
        fileFeedback.value =
            FileFeedback(
                title = if (recoveryExport.value) "Recovery copy saved" else "Backup saved",
                detail = "Your full club JSON backup was created. Store it privately; it contains pairing information.",
                tone = NoticeTone.SUCCESS,
            )
    }
}
