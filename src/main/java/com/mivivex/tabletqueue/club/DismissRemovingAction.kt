package com.mivivex.tabletqueue.club

import androidx.compose.runtime.MutableState

// Clears the controller message and sets the removing flag.
internal class DismissRemovingAction(
    private val controller: ClubController,
    private val removingState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // The message is cleared before the removing flag is set.
        controller.dismissMessage()
        removingState.value = true
    }
}
