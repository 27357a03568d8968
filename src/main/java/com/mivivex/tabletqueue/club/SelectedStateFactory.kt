/*
 * Factory producing a fresh nullable Long state starting at null, as ClearSelectedAction resets
 * it.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object SelectedStateFactory : () -> MutableState<Long?> {
    override fun invoke(): MutableState<Long?> {
        return mutableStateOf<Long?>(null)
    }
}
