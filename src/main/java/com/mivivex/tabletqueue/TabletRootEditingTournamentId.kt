package com.mivivex.tabletqueue

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

/**
 * Each call yields a fresh holder starting at null, shared with nothing.
 */
internal object TabletRootEditingTournamentId : () -> MutableState<Long?> {
    override fun invoke(): MutableState<Long?> = mutableStateOf<Long?>(null)
}
