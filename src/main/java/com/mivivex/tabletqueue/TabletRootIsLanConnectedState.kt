/*
 * Creates a new Compose Boolean state for LAN connection, starting false on every call.
 */
package com.mivivex.tabletqueue

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object TabletRootIsLanConnectedState : () -> MutableState<Boolean> {
    override fun invoke(): MutableState<Boolean> = mutableStateOf(false)
}
