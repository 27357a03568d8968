/*
 * Callback that writes the captured table's id into the shared table id state.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.runtime.MutableState

internal class SetTableIdAction(
    private val table: ClubTable,
    private val tableId: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        tableId.value = table.id
    }
}
