/*
 * Creates a new nullable Long state for the queue candidate, initially null every call.
 */
package com.mivivex.tabletqueue

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object TabletRootQueueCandidateState : () -> MutableState<Long?> {
    override fun invoke(): MutableState<Long?> = mutableStateOf<Long?>(null)
}
