package com.mivivex.tabletqueue.club

import androidx.compose.runtime.MutableState

/**
 * Checks the feedback captured when the notice appeared, not the current state value.
 */
private class ClearIdleFeedback(
    private val feedback: FileFeedback,
    private val fileFeedback: MutableState<FileFeedback?>,
) : () -> Unit {
    override fun invoke() {
        // Feedback for a running operation stays until the operation reports back.
        if (!feedback.busy) {
            fileFeedback.value = null
        }
    }
}
