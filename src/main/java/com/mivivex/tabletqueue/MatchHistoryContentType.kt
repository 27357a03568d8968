/*
 * Maps each list index to a content type: it reads the item, so an out-of-range index throws, and
 * always returns null.
 */
package com.mivivex.tabletqueue

fun MatchHistoryContentType(items: List<RemoteMatchHistory>): (Int) -> Any? {
    return { index ->
        items[index]
        null
    }
}
