/*
 * A callback fixed to round r: invoking it sets the shared round state to r.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.runtime.MutableIntState

internal class TournamentRoundSetter(
    private val r: Int,
    private val round: MutableIntState
) : () -> Unit {
    override fun invoke() {
        round.intValue = r
    }
}
