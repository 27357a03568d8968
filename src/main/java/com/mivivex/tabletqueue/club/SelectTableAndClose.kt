/*
 * A click action that stores this table's id in selectedTable and sets chooseTable to false.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.runtime.MutableState

private class SelectTableAndClose(
    private val table: ClubTable,
    private val selectedTable: MutableState<String?>,
    private val chooseTable: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        selectedTable.value = table.id
        chooseTable.value = false
    }
}
