/*
 * Keys each queue item by its pair's first element and ignores the index.
 */
package com.mivivex.tabletqueue

object QueueItemKeyFactory : (Int, Pair<Long, String>) -> Long {
    override fun invoke(index: Int, item: Pair<Long, String>): Long {
        return item.first
    }
}
