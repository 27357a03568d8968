/*
 * Singleton no-op callback; invoking it has no effect and returns Unit.
 */
package com.mivivex.tabletqueue.club

internal object EmptyHistoryAction : () -> Unit {
    override fun invoke() = Unit
}
