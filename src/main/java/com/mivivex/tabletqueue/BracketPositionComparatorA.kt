/*
 * Sorts bracket matches in ascending bracketPosition order, comparing them with compareValues.
 */
package com.mivivex.tabletqueue

internal class BracketPositionComparatorA<T> : Comparator<RemoteTournamentBracketMatch> {
    override fun compare(a: RemoteTournamentBracketMatch, b: RemoteTournamentBracketMatch): Int =
        compareValues(a.bracketPosition, b.bracketPosition)
}
