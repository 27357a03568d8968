package com.mivivex.tabletqueue.club

import androidx.compose.runtime.MutableState

internal class EasyTableScreen11_17_1(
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
