/*
 * String callback object that discards the snapshot it receives and does nothing.
 */
package com.mivivex.tabletqueue.club

private object ClubRestorePreparedNoOpString : (String) -> Unit {
    override fun invoke(snapshot: String) = Unit
}
