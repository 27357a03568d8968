/*
 * Writes each list it receives into the shared queue state.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.runtime.MutableState

private class QueueDialogSetQueue(private val queue: MutableState<List<Long>>) : (List<Long>) -> Unit { override fun invoke(it: List<Long>) { queue.value = it } }
