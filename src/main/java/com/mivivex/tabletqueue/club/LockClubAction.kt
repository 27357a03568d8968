/*
 * Only raises the lock flag to true; it does not ask the controller to lock the club.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.runtime.MutableState

internal class LockClubAction(
    private val lock: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        lock.value = true
    }
}
