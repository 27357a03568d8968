/*
 * Creates a new nullable Int state for the pending queue removal index, initially null.
 */
package com.mivivex.tabletqueue

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object TabletRootPendingQueueRemovalIndexState : () -> MutableState<Int?> {
    override fun invoke(): MutableState<Int?> = mutableStateOf<Int?>(null)
}
