/*
 * A no-argument callback object whose invocation has no effect whatsoever.
 */
package com.mivivex.tabletqueue.club

internal object ExportHistoryNoOpDone : () -> Unit {
    override fun invoke() = Unit
}
