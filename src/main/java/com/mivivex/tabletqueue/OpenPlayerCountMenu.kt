/*
 * Click callback that opens the player-count dropdown by setting its shared expanded state to
 * true.
 */
package com.mivivex.tabletqueue

internal class OpenPlayerCountMenu(
    private val playerCountExpanded: androidx.compose.runtime.MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        playerCountExpanded.value = true
    }
}
