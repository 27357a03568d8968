/*
 * Callback taking a table id: it stores the id as the selected table and then closes the table
 * editor.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.runtime.MutableState

private class SelectTable(
    private val tableId: MutableState<String?>,
    private val showTableEditor: MutableState<Boolean>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        tableId.value = it

        showTableEditor.value = false
    }
}
