/*
 * Factory giving a new Compose string state, initially empty, on every call.
 */
package com.mivivex.tabletqueue

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object TabletRootAdminPasswordInput : () -> MutableState<String> {
    override fun invoke(): MutableState<String> = mutableStateOf("")
}
