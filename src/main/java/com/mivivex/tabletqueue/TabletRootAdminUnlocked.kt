/*
 * Factory giving a new Compose boolean state, initially false, on every call.
 */
package com.mivivex.tabletqueue

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object TabletRootAdminUnlocked : () -> MutableState<Boolean> {
    override fun invoke(): MutableState<Boolean> = mutableStateOf(false)
}
