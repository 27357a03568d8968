/*
 * Creates player 2's selection state, which starts at 0L.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.mutableLongStateOf

private fun createPlayer2State(): MutableLongState = mutableLongStateOf(0L)
