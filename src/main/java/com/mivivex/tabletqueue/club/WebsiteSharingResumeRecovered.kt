/*
 * Returns an action that only sets the resume-recovered flag to true.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.runtime.MutableState

internal fun websiteSharingResumeRecovered(
    resumeRecovered: MutableState<Boolean>
): () -> Unit = {
    resumeRecovered.value = true
}
