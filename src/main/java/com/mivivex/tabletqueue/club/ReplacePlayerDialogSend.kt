/*
 * Two-step send in which the first invocation only sets confirm. A later one replaces the slot's
 * player with the selected number at the given revision.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState

internal class ReplacePlayerDialogSend(private val c: ClubController, private val table: ClubTable, private val frame: String, private val revision: Long, private val slot: Int, private val confirm: MutableState<Boolean>, private val sent: MutableState<Boolean>, private val selected: MutableLongState) : () -> Unit {
    /**
     * Sent is set before the call, so Back then dismisses the dialog instead of stepping back.
     */
    override fun invoke() { if (confirm.value) { sent.value = true; c.replacePlayer(table, frame, revision, slot, selected.longValue, ReplacePlayerDialogSentReset) } else confirm.value = true }
}
