/*
 * Callback with no arguments that resets two shared Compose states: selectedTable becomes null and
 * chooseTable becomes false.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.runtime.MutableState

private class ClearTableSelection(
    private val selectedTable: MutableState<String?>,
    private val chooseTable: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        selectedTable.value = null
        chooseTable.value = false
    }
}
