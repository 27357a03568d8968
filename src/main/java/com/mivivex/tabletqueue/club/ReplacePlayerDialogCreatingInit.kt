/*
 * Supplies a new Compose boolean state that starts at false; ReplacePlayerDialogStartCreate sets
 * such a flag to true.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object ReplacePlayerDialogCreatingInit : () -> MutableState<Boolean> {
    override fun invoke(): MutableState<Boolean> = mutableStateOf(false)
}
