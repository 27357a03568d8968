/*
 * Shared no-op (Long) -> Unit callback that discards its argument.
 */
package com.mivivex.tabletqueue.club

private object IgnoreLong : (Long) -> Unit {
    override fun invoke(p1: Long) = Unit
}
