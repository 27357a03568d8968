/*
 * A callback on a list of ids that forwards them, with the captured live flag, controller, table,
 * state and picker, to changeQueue.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.runtime.MutableState

internal class EasyTableScreenChangeQueue(
    private val live: Boolean,
    private val controller: ClubController,
    private val table: ClubTable,
    private val state: TableState,
    private val picker: MutableState<String?>,
) : (List<Long>) -> Unit {
    override operator fun invoke(ids: List<Long>) {
        changeQueue(live, controller, table, state, picker, ids)
    }
}
