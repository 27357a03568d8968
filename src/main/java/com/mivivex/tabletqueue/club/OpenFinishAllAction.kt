package com.mivivex.tabletqueue.club

import androidx.compose.runtime.MutableState

internal class OpenFinishAllAction(
    private val controller: ClubController,
    private val state: TableState,
    private val finishAll: MutableState<TableState?>,
) : () -> Unit {
    override fun invoke() {
        // The message is dismissed before finishAll receives the captured state, making it
        // non-null.
        controller.dismissMessage()
        finishAll.value = state
    }
}
