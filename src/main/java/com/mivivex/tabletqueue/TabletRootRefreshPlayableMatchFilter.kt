/*
 * Predicate that delegates to isPlayableTournamentMatch, so it can be passed to collection
 * filters.
 */
package com.mivivex.tabletqueue

internal object TabletRootRefreshPlayableMatchFilter : (RemoteTournamentBracketMatch) -> Boolean {
    override fun invoke(match: RemoteTournamentBracketMatch): Boolean = isPlayableTournamentMatch(match)
}
