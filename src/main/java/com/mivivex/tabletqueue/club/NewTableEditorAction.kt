/*
 * Sets editingTable to null before raising showTableEditor, so the editor opens with no table.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.runtime.MutableState

internal class NewTableEditorAction(
    private val editingTable: MutableState<ClubTable?>,
    private val showTableEditor: MutableState<Boolean>
) : Function0<Unit> {
    override fun invoke() {
        editingTable.value = null
        showTableEditor.value = true
    }
}
