/*
 * Click handler that passes the match's id to onSelectBracketMatch only when isPlayable is true,
 * and otherwise ignores the click.
 */
package com.mivivex.tabletqueue

internal class BracketMatchClickAction(
    private val isPlayable: Boolean,
    private val onSelectBracketMatch: (Long) -> Unit,
    private val match: RemoteTournamentBracketMatch
) : () -> Unit {
    override fun invoke() {
        if (isPlayable) {
            onSelectBracketMatch(match.id)
        }
    }
}
