/*
 * Orders RemotePlayer values by wins, most first. A null or non-player argument makes the cast
 * throw.
 */
package com.mivivex.tabletqueue

import java.util.Comparator

class WinsComparator<T> : Comparator<Any?> {
    override fun compare(o1: Any?, o2: Any?): Int {
        val left = o1 as RemotePlayer
        val right = o2 as RemotePlayer
        // Swapped operands give a descending order.
        return compareValues(
            right.wins,
            left.wins
        )
    }
}
