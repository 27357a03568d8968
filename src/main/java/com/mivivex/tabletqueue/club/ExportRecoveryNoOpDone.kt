/*
 * A callback object taking no arguments that does nothing when invoked.
 */
package com.mivivex.tabletqueue.club

internal object ExportRecoveryNoOpDone : () -> Unit {
    override fun invoke() = Unit
}
