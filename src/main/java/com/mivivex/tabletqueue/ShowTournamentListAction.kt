/*
 * Sets the shared screen state to the tournament list view when called.
 */
package com.mivivex.tabletqueue

import androidx.compose.runtime.MutableState

internal class ShowTournamentListAction(
    private val screen: MutableState<TabletScreen>
) : () -> Unit {
    override fun invoke() {
        screen.value = TabletScreen.TOURNAMENT_LIST
    }
}
