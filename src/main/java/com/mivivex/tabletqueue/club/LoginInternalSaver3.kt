/*
 * Callable wrapper that hands each string to the recovery's save.
 */
package com.mivivex.tabletqueue.club

private class LoginInternalSaver3(private val recovery: ClubRestoreRecovery) : (String) -> Unit {
    override fun invoke(attention: String) = recovery.save(attention)
}
