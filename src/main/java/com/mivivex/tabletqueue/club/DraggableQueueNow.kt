/*
 * Returns its Long argument unchanged, an identity function on Long values.
 */
package com.mivivex.tabletqueue.club

private object DraggableQueueNow : (Long) -> Long {
    override fun invoke(value: Long): Long = value
}
