/*
 * Creates a new sort name state holder that starts with the string "MAX_BREAK".
 */
package com.mivivex.tabletqueue.club

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object SortNameStateInitializer : Function0<MutableState<String>> {
    override fun invoke(): MutableState<String> =
        mutableStateOf("MAX_BREAK")
}
