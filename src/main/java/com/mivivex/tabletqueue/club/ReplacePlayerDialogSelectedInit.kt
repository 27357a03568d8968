/*
 * Supplies a new Compose long state that starts at 0L; it holds the selected player's number.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.mutableLongStateOf

internal object ReplacePlayerDialogSelectedInit : () -> MutableLongState {
    override fun invoke(): MutableLongState = mutableLongStateOf(0L)
}
