/*
 * Creates a new integer state holder, starting at 50, on each call.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.mutableIntStateOf

internal object LimitStateInitializer : Function0<MutableIntState> {
    override fun invoke(): MutableIntState =
        mutableIntStateOf(50)
}
