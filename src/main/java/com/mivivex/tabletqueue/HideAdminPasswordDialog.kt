/*
 * Click handler that hides the admin password dialog by setting its flag false.
 */
package com.mivivex.tabletqueue

import androidx.compose.runtime.MutableState

internal class HideAdminPasswordDialog(
    private val showAdminPasswordDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showAdminPasswordDialog.value = false
    }
}
