/*
 * Supplies a new Compose boolean state that starts at false, for use as a state initializer.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object ReplacePlayerDialogConfirmInit : () -> MutableState<Boolean> {
    override fun invoke(): MutableState<Boolean> = mutableStateOf(false)
}
