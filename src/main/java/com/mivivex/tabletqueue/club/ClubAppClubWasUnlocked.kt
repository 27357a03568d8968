/*
 * Factory whose invoke builds a new Compose Boolean state starting at false, a separate one per
 * call.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

private object ClubAppClubWasUnlocked : () -> MutableState<Boolean> {
    override fun invoke(): MutableState<Boolean> =
        mutableStateOf(false)
}
