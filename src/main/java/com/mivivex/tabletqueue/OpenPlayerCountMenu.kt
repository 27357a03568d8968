package com.mivivex.tabletqueue

/**
 * Sets the shared expanded flag so that the player-count menu opens.
 */
private class OpenPlayerCountMenu(
    private val playerCountExpanded: androidx.compose.runtime.MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        playerCountExpanded.value = true
    }
}
