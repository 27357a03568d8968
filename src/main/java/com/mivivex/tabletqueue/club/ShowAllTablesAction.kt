/*
 * Resets the selected table state to null when invoked.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.runtime.MutableState

internal class ShowAllTablesAction(
    private val selectedTable: MutableState<String?>
) : Function0<Unit> {
    override fun invoke() {
        selectedTable.value = null
    }
}
