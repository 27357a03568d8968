/*
 * Factory that creates a fresh Compose integer state starting at 0 on every call.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.mutableIntStateOf

private object ClubAppHistoryVisit : () -> MutableIntState {
    override fun invoke(): MutableIntState =
        mutableIntStateOf(0)
}
