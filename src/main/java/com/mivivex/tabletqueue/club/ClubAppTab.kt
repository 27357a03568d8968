/*
 * Factory creating a separate integer Compose state initialised to 0 per call.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.mutableIntStateOf

private object ClubAppTab : () -> MutableIntState {
    override fun invoke(): MutableIntState =
        mutableIntStateOf(0)
}
