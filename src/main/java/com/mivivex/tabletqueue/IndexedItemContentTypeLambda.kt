package com.mivivex.tabletqueue

// Content type for an indexed item: always null, but the item is still looked up.
class IndexedItemContentTypeLambda(
    private val items: List<Any?>,
) : (Int) -> Any? {
    override operator fun invoke(index: Int): Any? {
        // The read still throws for an index outside items.
        items[index]
        return null
    }
}
