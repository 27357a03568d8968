/*
 * Removes the queue entry at the row's fixed index when invoked.
 */
package com.mivivex.tabletqueue

internal class RemoveAction(
    private val onRemoveQueue: (Int) -> Unit,
    private val index: Int,
) : () -> Unit {
    override fun invoke() = onRemoveQueue(index)
}
