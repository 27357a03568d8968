package com.mivivex.tabletqueue

// Maps a list index to the key produced for the item at that index.
class IndexedItemKeyLambda(
    private val key: (Int, Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    /**
     * An index outside items throws before the key function runs.
     */
    override operator fun invoke(index: Int): Any = key.invoke(index, items[index])
}
