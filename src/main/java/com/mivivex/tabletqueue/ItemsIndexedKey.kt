/*
 * Wraps an (index, item) key so callers pass only the index.
 */
package com.mivivex.tabletqueue

private class ItemsIndexedKey(
    private val key: (Int, Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(index, items[index])
}
