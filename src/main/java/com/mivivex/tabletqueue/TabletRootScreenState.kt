/*
 * Creates a new screen state; each call returns its own holder starting at TabletScreen.HOME.
 */
package com.mivivex.tabletqueue

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object TabletRootScreenState : () -> MutableState<TabletScreen> {
    override fun invoke(): MutableState<TabletScreen> = mutableStateOf(TabletScreen.HOME)
}
