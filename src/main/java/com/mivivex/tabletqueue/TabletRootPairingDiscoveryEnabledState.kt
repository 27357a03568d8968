/*
 * Creates a new Boolean state for pairing discovery, which starts enabled (true) by default.
 */
package com.mivivex.tabletqueue

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object TabletRootPairingDiscoveryEnabledState : () -> MutableState<Boolean> {
    override fun invoke(): MutableState<Boolean> = mutableStateOf(true)
}
