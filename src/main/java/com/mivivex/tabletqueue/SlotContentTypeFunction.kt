package com.mivivex.tabletqueue

/**
 * Supplies a content type for each slot of a lazy list.
 */
class SlotContentTypeFunction(
    private val items: List<Any?>
) : (Int) -> Any? {

    // Every slot shares the same (null) content type; the lookup still checks the index.
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
