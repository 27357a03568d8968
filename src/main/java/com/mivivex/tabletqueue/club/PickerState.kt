/*
 * Factory that creates a new Compose state holding a nullable String, starting at null.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

private object PickerState : () -> MutableState<String?> {
    override fun invoke(): MutableState<String?> = mutableStateOf<String?>(null)
}
