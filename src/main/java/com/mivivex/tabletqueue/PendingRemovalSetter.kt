/*
 * Stores a queue position as the pending removal index. An out-of-range index such as -1 or
 * queue.size is ignored, and the earlier value stays in place.
 */
package com.mivivex.tabletqueue

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

internal class PendingRemovalSetter(
    private val queue: SnapshotStateList<Long>,
    private val pendingQueueRemovalIndex: MutableState<Int?>
) : (Int) -> Unit {
    override fun invoke(index: Int) {
        if (index in queue.indices) pendingQueueRemovalIndex.value = index
    }
}
