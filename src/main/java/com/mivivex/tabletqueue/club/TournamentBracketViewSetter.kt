/*
 * A callback that writes the index it is given into the shared view int state.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.runtime.MutableIntState

internal class TournamentBracketViewSetter(
    private val view: MutableIntState
) : (Int) -> Unit {
    override fun invoke(i: Int) {
        view.intValue = i
    }
}
