package com.mivivex.tabletqueue.club

/** Callback that does nothing. */
object BackupRestoreNoOp : () -> Unit {
    /**
     * Has no side effects, so calling it any number of times changes nothing.
     */
    override fun invoke() = Unit
}
