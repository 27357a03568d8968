/*
 * Handles a tap on a score card slot, choosing between replacing a player in a live game and the
 * normal selection path.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.foundation.lazy.LazyListState

internal class EasyTableScreenSlotSelect(
    private val live: Boolean,
    private val state: TableState,
    private val replace: MutableState<Int?>,
    private val unsupported: MutableState<Boolean>,
    private val controller: ClubController,
    private val list: LazyListState,
    private val queuePickerIndex: MutableIntState,
    private val queueScrollRequest: MutableIntState,
    private val playerPickerIndex: MutableIntState,
    private val playerScrollRequest: MutableIntState,
    private val picker: MutableState<String?>,
) : (Int) -> Unit {
    override fun invoke(slot: Int) {
        if (live) {
            // If a live table cannot replace players, unsupported is set instead and replace is
            // left unchanged.
            if (state.canReplacePlayers) replace.value = slot
            else unsupported.value = true
        } else {
            // Outside live games the slot number is passed on as a string, so 1 becomes "1",
            // together with the list and picker state holders.
            EasyTableScreenSelect(
                controller,
                list,
                queuePickerIndex,
                queueScrollRequest,
                playerPickerIndex,
                playerScrollRequest,
                picker,
                slot.toString(),
            )
        }
    }
}
