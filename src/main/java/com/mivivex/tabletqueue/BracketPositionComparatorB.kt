/*
 * File-private comparator that sorts bracket matches in ascending bracketPosition order using
 * compareValues.
 */
package com.mivivex.tabletqueue

private class BracketPositionComparatorB<T> : Comparator<RemoteTournamentBracketMatch> {
    override fun compare(a: RemoteTournamentBracketMatch, b: RemoteTournamentBracketMatch): Int =
        compareValues(a.bracketPosition, b.bracketPosition)
}
