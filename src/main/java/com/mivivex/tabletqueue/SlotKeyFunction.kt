/*
 * Builds a lazy-list item key by passing both the index and its item to key.
 */
package com.mivivex.tabletqueue

class SlotKeyFunction(
    private val key: (Int, Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {

    override fun invoke(index: Int): Any = key(index, items[index])
}
