/*
 * Function object that passes each snapshot string straight to the held recovery's save.
 */
package com.mivivex.tabletqueue.club

private class ClubRestoreSave(
    private val recovery: ClubRestoreRecovery,
) : Function1<String, Unit> {
    override fun invoke(snapshot: String) = recovery.save(snapshot)
}
