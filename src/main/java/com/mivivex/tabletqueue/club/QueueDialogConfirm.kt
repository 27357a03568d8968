/*
 * Confirm action that hands the table, frame, dismiss callback and the queue value read at click
 * time to the controller.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.runtime.MutableState

private class QueueDialogConfirm(private val c: ClubController, private val table: ClubTable, private val frame: String, private val onDismiss: () -> Unit, private val queue: MutableState<List<Long>>) : () -> Unit { override fun invoke() = c.queue(table, frame, queue.value, onDismiss) }
