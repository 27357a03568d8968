/*
 * Wraps another comparator and breaks its ties by wins, most first.
 */
package com.mivivex.tabletqueue

import java.util.Comparator

class WinsTieBreaker1<T>(
    private val previous: Comparator<Any?>
) : Comparator<Any?> {
    override fun compare(left: Any?, right: Any?): Int {
        val result = previous.compare(left, right)
        // Only a zero from the previous comparator reaches the wins check. For example, with 5
        // wins on the left and 8 on the right the result is positive, so the 8-win player sorts
        // first.
        if (result != 0) return result

        val leftPlayer = left as RemotePlayer
        val rightPlayer = right as RemotePlayer
        // Swapped operands give a descending order.
        return compareValues(
            rightPlayer.wins,
            leftPlayer.wins
        )
    }
}
