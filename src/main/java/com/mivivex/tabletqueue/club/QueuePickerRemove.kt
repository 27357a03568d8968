/*
 * Stores n in the removing state and leaves the queue itself unchanged.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.runtime.MutableState

private class QueuePickerRemove(private val n: Long, private val removing: MutableState<Long?>) : () -> Unit { override fun invoke() { removing.value = n } }
