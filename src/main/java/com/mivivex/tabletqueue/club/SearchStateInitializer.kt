/*
 * Creates a new search text state holder, starting as an empty string, on each call.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object SearchStateInitializer : Function0<MutableState<String>> {
    override fun invoke(): MutableState<String> =
        mutableStateOf("")
}
