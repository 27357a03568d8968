/*
 * Creates a new Boolean state holder, starting at false, on each call.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object ArchivedStateInitializer : Function0<MutableState<Boolean>> {
    override fun invoke(): MutableState<Boolean> =
        mutableStateOf(false)
}
