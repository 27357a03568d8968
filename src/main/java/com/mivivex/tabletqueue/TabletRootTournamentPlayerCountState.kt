/*
 * Creates a new Int state for the tournament player count, defaulting to two.
 */
package com.mivivex.tabletqueue

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object TabletRootTournamentPlayerCountState : () -> MutableState<Int> {
    override fun invoke(): MutableState<Int> = mutableStateOf(2)
}
