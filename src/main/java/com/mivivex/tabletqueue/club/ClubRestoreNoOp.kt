/*
 * Callback object taking a String id and ignoring it, returning Unit.
 */
package com.mivivex.tabletqueue.club

private object ClubRestoreNoOp : (String) -> Unit {
    override fun invoke(id: String) = Unit
}
