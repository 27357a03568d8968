/*
 * Callback that stores the given table as the one being edited and then sets the flag that shows
 * the table editor.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.runtime.MutableState

private class EditTable(
    private val table: ClubTable,
    private val editingTable: MutableState<ClubTable?>,
    private val showTableEditor: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        editingTable.value = table
        showTableEditor.value = true
    }
}
