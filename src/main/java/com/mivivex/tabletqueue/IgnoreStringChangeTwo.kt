/*
 * A (String) -> Unit callback that discards each value it receives.
 */
package com.mivivex.tabletqueue

private object IgnoreStringChangeTwo : (String) -> Unit {
    override fun invoke(value: String) = Unit
}
