package com.mivivex.tabletqueue.club

// Swaps the entry at index with the one above it.
private class QueuePickerMoveUp(private val queue: List<Long>, private val index: Int, private val n: Long, private val onChange: (List<Long>) -> Unit) : () -> Unit { override fun invoke() = onChange(queue.toMutableList().also { it[index] = it[index - 1]; it[index - 1] = n }) }
