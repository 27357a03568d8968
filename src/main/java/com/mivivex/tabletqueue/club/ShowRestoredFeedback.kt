/*
 * Replaces the file notice with the restore success message, the same text RestorePreparedAction
 * shows on success.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.runtime.MutableState

private class ShowRestoredFeedback(
    private val fileFeedback: MutableState<FileFeedback?>,
) : () -> Unit {
    override fun invoke() {
        fileFeedback.value = FileFeedback(
                "Club restored",
                "Your backup was restored. A recovery copy of the previous data is available in Backup and restore.",
                NoticeTone.SUCCESS,
            )
    }
}
