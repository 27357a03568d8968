/*
 * Orders RemotePlayer values alphabetically by name, ignoring case through default-locale
 * lowercasing. A null or non-player argument makes the cast throw.
 */
package com.mivivex.tabletqueue

import java.util.Comparator
import java.util.Locale

class NameComparator<T> : Comparator<Any?> {
    override fun compare(o1: Any?, o2: Any?): Int {
        val left = o1 as RemotePlayer
        val right = o2 as RemotePlayer
        return compareValues(
            left.name.lowercase(Locale.getDefault()),
            right.name.lowercase(Locale.getDefault())
        )
    }
}
