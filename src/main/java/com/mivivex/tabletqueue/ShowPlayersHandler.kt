/*
 * Switches the shared screen state to the players screen when invoked.
 */
package com.mivivex.tabletqueue

import androidx.compose.runtime.MutableState

private class ShowPlayersHandler(
    private val screen: MutableState<TabletScreen>,
) : () -> Unit {
    override fun invoke() {
        screen.value = TabletScreen.PLAYERS
    }
}
