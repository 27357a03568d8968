/*
 * A callback that stores the id of the table it receives in the shared tableId state.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.runtime.MutableState

private class SelectTableId(
    private val tableId: MutableState<String?>,
) : (ClubTable) -> Unit {
    override fun invoke(it: ClubTable) {
        tableId.value = it.id
    }
}
