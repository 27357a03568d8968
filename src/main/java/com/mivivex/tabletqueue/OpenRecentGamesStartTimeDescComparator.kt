package com.mivivex.tabletqueue

import kotlin.comparisons.compareValues

/**
 * Each argument is cast, so a non-RemoteMatchHistory element throws ClassCastException during
 * sorting.
 */
internal class OpenRecentGamesStartTimeDescComparator<T> : Comparator<Any?> {
    // Arguments are swapped so that the latest start time comes first.
    override fun compare(left: Any?, right: Any?): Int = compareValues(
        (right as RemoteMatchHistory).startTime,
        (left as RemoteMatchHistory).startTime,
    )
}
