/*
 * Relocks admin access by clearing the unlock flag, then sends the tablet back to the home screen.
 */
package com.mivivex.tabletqueue

import androidx.compose.runtime.MutableState

private class LockAdminToHome(
    private val adminUnlocked: MutableState<Boolean>,
    private val screen: MutableState<TabletScreen>,
) : () -> Unit {
    override fun invoke() {
        adminUnlocked.value = false
        screen.value = TabletScreen.HOME
    }
}
