package com.mivivex.tabletqueue.club

import androidx.compose.runtime.MutableState

/**
 * Writes the id of the table captured when the handler was built.
 */
internal class SetTableIdAction(
    private val table: ClubTable,
    @Suppress("PropertyName")
    private val tableIdDelegate: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        tableIdDelegate.value = table.id
    }
}
