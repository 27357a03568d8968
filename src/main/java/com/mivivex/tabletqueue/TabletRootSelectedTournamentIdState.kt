/*
 * Creates a new nullable Long state for the selected tournament id, initially null.
 */
package com.mivivex.tabletqueue

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object TabletRootSelectedTournamentIdState : () -> MutableState<Long?> {
    override fun invoke(): MutableState<Long?> = mutableStateOf<Long?>(null)
}
