/*
 * Click handler that closes the admin password dialog by clearing its visibility flag.
 */
package com.mivivex.tabletqueue

import androidx.compose.runtime.MutableState

private class CancelAdminPasswordDialog(
    private val showAdminPasswordDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showAdminPasswordDialog.value = false
    }
}
