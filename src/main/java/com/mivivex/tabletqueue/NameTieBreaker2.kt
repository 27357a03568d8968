/*
 * Wraps another comparator and breaks its ties by ascending lowercased name.
 */
package com.mivivex.tabletqueue

import java.util.Comparator
import java.util.Locale

class NameTieBreaker2<T>(
    private val previous: Comparator<Any?>
) : Comparator<Any?> {
    override fun compare(left: Any?, right: Any?): Int {
        val result = previous.compare(left, right)
        // Only a zero from the previous comparator reaches the casts. For example, a tie between
        // left "bob" and right "Al" gives a positive result, so Al sorts first.
        if (result != 0) return result

        val leftPlayer = left as RemotePlayer
        val rightPlayer = right as RemotePlayer
        return compareValues(
            leftPlayer.name.lowercase(Locale.getDefault()),
            rightPlayer.name.lowercase(Locale.getDefault())
        )
    }
}
