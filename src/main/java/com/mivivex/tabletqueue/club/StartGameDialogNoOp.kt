/*
 * A callback with no arguments that does nothing, used where a handler is required.
 */
package com.mivivex.tabletqueue.club

internal object StartGameDialogNoOp : () -> Unit {
    override fun invoke() {}
}
