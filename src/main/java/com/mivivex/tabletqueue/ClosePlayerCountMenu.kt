/*
 * Click callback that collapses the player-count dropdown by setting its shared expanded state to
 * false.
 */
package com.mivivex.tabletqueue

internal class ClosePlayerCountMenu(
    private val playerCountExpanded: androidx.compose.runtime.MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        playerCountExpanded.value = false
    }
}
