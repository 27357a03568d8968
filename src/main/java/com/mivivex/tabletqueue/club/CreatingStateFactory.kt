/*
 * Factory producing a fresh Compose boolean state that starts false, one per invocation.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object CreatingStateFactory : () -> MutableState<Boolean> {
    override fun invoke(): MutableState<Boolean> {
        return mutableStateOf(false)
    }
}
