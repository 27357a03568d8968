/*
 * Shared no-op (String) -> Unit callback that discards its argument.
 */
package com.mivivex.tabletqueue.club

private object IgnoreString : (String) -> Unit {
    override fun invoke(p1: String) = Unit
}
