/*
 * Accepts any message string and discards it, doing nothing at all.
 */
package com.mivivex.tabletqueue.club

internal object ExportHistoryIgnoreMessage : (String) -> Unit {
    override fun invoke(message: String) = Unit
}
