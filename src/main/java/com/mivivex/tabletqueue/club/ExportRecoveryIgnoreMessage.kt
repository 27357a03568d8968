/*
 * Message handler object that ignores every string it is given.
 */
package com.mivivex.tabletqueue.club

internal object ExportRecoveryIgnoreMessage : (String) -> Unit {
    override fun invoke(message: String) = Unit
}
