/*
 * Start button handler: marks the dialog as submitted, then asks the controller to start a game on
 * the table with both chosen player numbers and an empty list.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState

internal class StartGameDialogStart(
    private val c: ClubController,
    private val table: ClubTable,
    private val onDismiss: () -> Unit,
    private val fee: Long,
    private val submitted: MutableState<Boolean>,
    private val p1: MutableLongState,
    private val p2: MutableLongState,
    private val redeemMember: MutableState<Long?>,
) : () -> Unit {
    override fun invoke() {
        // This is set before start runs, so the flag stays true even if start throws.
        submitted.value = true
        c.start(
            table,
            p1.longValue,
            p2.longValue,
            emptyList(),
            onDismiss,
            redeemMember.value,
            if (redeemMember.value != null) fee else null,
        )
    }
}
