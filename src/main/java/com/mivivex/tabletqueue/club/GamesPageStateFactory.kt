package com.mivivex.tabletqueue.club

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.mutableIntStateOf

/** Games-view page state — starts at page 0. */
private object GamesPageStateFactory : () -> MutableIntState {
    /**
     * Each call returns a new int state starting at page 0, avoiding boxing of the index.
     */
    override fun invoke(): MutableIntState = mutableIntStateOf(0)
}
