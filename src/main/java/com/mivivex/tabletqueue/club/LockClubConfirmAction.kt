/*
 * Asks the controller to lock the club, then lowers the lock flag that LockClubAction raised.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.runtime.MutableState

internal class LockClubConfirmAction(
    private val controller: ClubController,
    private val lock: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        controller.lockClub()
        lock.value = false
    }
}
