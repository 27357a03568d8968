package com.mivivex.tabletqueue.club

/** Orders tables that are not selected before selected ones. */
class SelectedFirstComparator(private val selected: Set<String>) : Comparator<ClubTable> {
    /**
     * false sorts before true, so unselected tables come first.
     */
    override fun compare(a: ClubTable, b: ClubTable): Int =
        compareValues(a.id in selected, b.id in selected)
}
