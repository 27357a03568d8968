package com.mivivex.tabletqueue.club

/** Reports that no recovery is pending. */
internal object RecoveryPending : () -> Boolean {
    /**
     * Constant false, so callers never see a pending recovery from this object.
     */
    override fun invoke(): Boolean = false
}
