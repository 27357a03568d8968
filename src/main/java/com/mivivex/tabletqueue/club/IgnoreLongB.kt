/*
 * Callback that takes a table id and does nothing with it.
 */
package com.mivivex.tabletqueue.club

private object IgnoreLongB : (Long) -> Unit {
    override fun invoke(tableId: Long) {
    }
}
