/*
 * Reports the captured queue with the given number appended to onChange.
 */
package com.mivivex.tabletqueue.club

private class QueuePickerAdd(private val onChange: (List<Long>) -> Unit, private val queue: List<Long>) : (Long) -> Unit { override fun invoke(it: Long) = onChange(queue + it) }
