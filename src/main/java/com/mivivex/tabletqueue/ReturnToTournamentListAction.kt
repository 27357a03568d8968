/*
 * Sets the shared screen state to the tournament list view when called as a no-argument callback.
 */
package com.mivivex.tabletqueue

import androidx.compose.runtime.MutableState

internal class ReturnToTournamentListAction(
    private val screen: MutableState<TabletScreen>
) : () -> Unit {
    override fun invoke() {
        screen.value = TabletScreen.TOURNAMENT_LIST
    }
}
