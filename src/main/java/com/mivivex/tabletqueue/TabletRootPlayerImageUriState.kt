/*
 * Creates a new string state for the player image URI, starting as empty text.
 */
package com.mivivex.tabletqueue

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object TabletRootPlayerImageUriState : () -> MutableState<String> {
    override fun invoke(): MutableState<String> = mutableStateOf("")
}
