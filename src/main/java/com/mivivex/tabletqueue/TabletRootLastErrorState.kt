/*
 * Creates a new nullable string state for the last error, initially null each call.
 */
package com.mivivex.tabletqueue

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object TabletRootLastErrorState : () -> MutableState<String?> {
    override fun invoke(): MutableState<String?> = mutableStateOf<String?>(null)
}
