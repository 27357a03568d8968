/*
 * Maps an index to the content type of that list element, and throws if the index is out of range.
 */
package com.mivivex.tabletqueue.club

internal class ItemContentTypeAt(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    override fun invoke(i: Int): Any? {
        return contentType.invoke(items[i])
    }
}
