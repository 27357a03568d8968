/*
 * Replaces the current queue candidate with the given id, or clears it when passed null.
 */
package com.mivivex.tabletqueue

import androidx.compose.runtime.MutableState

internal class QueueCandidateSetter(
    private val queueCandidate: MutableState<Long?>
) : (Long?) -> Unit {
    override fun invoke(candidate: Long?) {
        queueCandidate.value = candidate
    }
}
