package com.mivivex.tabletqueue

/**
 * Gives null for every valid index and throws for an out-of-range one.
 */
private class ListCardItemNoKey(
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(idx: Int): Any? {
        // Touch the item so an out-of-range index fails like the keyed lookup
        items[idx]
        return null
    }
}
