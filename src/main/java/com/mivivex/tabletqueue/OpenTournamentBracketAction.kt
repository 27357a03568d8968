/*
 * Switches the shared screen state to the tournament bracket view when called as a no-argument
 * callback.
 */
package com.mivivex.tabletqueue

import androidx.compose.runtime.MutableState

internal class OpenTournamentBracketAction(
    private val screen: MutableState<TabletScreen>
) : () -> Unit {
    override fun invoke() {
        screen.value = TabletScreen.TOURNAMENT_BRACKET
    }
}
