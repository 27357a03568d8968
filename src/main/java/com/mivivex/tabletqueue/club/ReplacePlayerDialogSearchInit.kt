/*
 * Supplies a new Compose string state that starts empty, used as the initial search text.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object ReplacePlayerDialogSearchInit : () -> MutableState<String> {
    override fun invoke(): MutableState<String> = mutableStateOf("")
}
