/*
 * Factory returning a new Compose Boolean state, initially false; each call creates a separate
 * instance.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object ClubAdminSettingsState : () -> MutableState<Boolean> {
    override fun invoke() = mutableStateOf(false)
}
