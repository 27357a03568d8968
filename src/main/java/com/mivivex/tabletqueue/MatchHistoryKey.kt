/*
 * Turns a key function of index and item into an index-only key lookup over items.
 */
package com.mivivex.tabletqueue

fun MatchHistoryKey(key: (Int, RemoteMatchHistory) -> Any, items: List<RemoteMatchHistory>): (Int) -> Any {
    return { index -> key(index, items[index]) }
}
