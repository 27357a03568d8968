/*
 * Returns a null key for every item, whatever the item is.
 */
package com.mivivex.tabletqueue.club

internal object NoItemKey : Function1<Any?, Void?> {
    override fun invoke(item: Any?): Void? = null
}
