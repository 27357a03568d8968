/*
 * Lowers the lock flag to false without contacting the controller or checking a password.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.runtime.MutableState

internal class UnlockClubAction(
    private val lock: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        lock.value = false
    }
}
