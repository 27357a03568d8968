/*
 * Creates a new Boolean state for whether the admin password dialog shows, initially false.
 */
package com.mivivex.tabletqueue

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object TabletRootShowAdminPasswordDialogState : () -> MutableState<Boolean> {
    override fun invoke(): MutableState<Boolean> = mutableStateOf(false)
}
