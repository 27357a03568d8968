/*
 * Creates a new Int state starting at zero; every call returns a separate holder.
 */
package com.mivivex.tabletqueue

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object TabletRootPairingApplyNonceState : () -> MutableState<Int> {
    override fun invoke(): MutableState<Int> = mutableStateOf(0)
}
