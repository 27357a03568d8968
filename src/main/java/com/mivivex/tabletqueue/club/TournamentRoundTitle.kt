/*
 * A composable that shows the text tournamentRoundName returns for round r out of total rounds.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.runtime.Composable

internal class TournamentRoundTitle(
    private val r: Int,
    private val total: Int
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        UiText(tournamentRoundName(r, total))
    }
}
