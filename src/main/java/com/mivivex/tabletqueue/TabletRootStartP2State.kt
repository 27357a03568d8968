/*
 * Creates a new nullable Long state for StartP2, initially null and separate per call.
 */
package com.mivivex.tabletqueue

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object TabletRootStartP2State : () -> MutableState<Long?> {
    override fun invoke(): MutableState<Long?> = mutableStateOf<Long?>(null)
}
