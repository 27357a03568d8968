/*
 * Zero-argument callback object whose invocation does nothing and returns Unit.
 */
package com.mivivex.tabletqueue.club

private object ClubRestorePreparedNoOp : () -> Unit {
    override fun invoke() = Unit
}
