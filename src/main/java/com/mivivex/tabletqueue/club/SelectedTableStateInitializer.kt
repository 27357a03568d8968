/*
 * Creates a new nullable table state holder starting at null, the same value that
 * ShowAllTablesAction sets.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object SelectedTableStateInitializer : Function0<MutableState<String?>> {
    override fun invoke(): MutableState<String?> =
        mutableStateOf<String?>(null)
}
