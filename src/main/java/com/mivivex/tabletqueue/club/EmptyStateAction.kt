/*
 * No-op action singleton; invoking it has no effect at all.
 */
package com.mivivex.tabletqueue.club

internal object EmptyStateAction : Function0<Unit> {
    override fun invoke() {}
}
