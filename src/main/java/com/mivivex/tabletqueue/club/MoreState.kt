/*
 * Factory that creates a new Compose Boolean state starting at false on each call.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

private object MoreState : () -> MutableState<Boolean> {
    override fun invoke(): MutableState<Boolean> = mutableStateOf(false)
}
