package com.mivivex.tabletqueue.club

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

/** Games-view table-filter selection state — starts with no filter. */
private object TableFilterStateFactory : () -> MutableState<String?> {
    /**
     * Null means no table filter; each call returns a new state holder.
     */
    override fun invoke(): MutableState<String?> = mutableStateOf<String?>(null)
}
