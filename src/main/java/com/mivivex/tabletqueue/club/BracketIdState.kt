/*
 * Factory that creates a new Compose state holding a nullable Long, starting at null.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

private object BracketIdState : () -> MutableState<Long?> {
    override fun invoke(): MutableState<Long?> = mutableStateOf<Long?>(null)
}
