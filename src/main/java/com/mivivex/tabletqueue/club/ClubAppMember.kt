/*
 * Factory that creates a new nullable Long Compose state whose initial value is null.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

private object ClubAppMember : () -> MutableState<Long?> {
    override fun invoke(): MutableState<Long?> =
        mutableStateOf<Long?>(null)
}
