/*
 * Factory that creates a new Compose state holding a nullable Int, starting at null.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

private object ReplaceState : () -> MutableState<Int?> {
    override fun invoke(): MutableState<Int?> = mutableStateOf<Int?>(null)
}
