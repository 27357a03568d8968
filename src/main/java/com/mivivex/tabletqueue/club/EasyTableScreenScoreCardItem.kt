/*
 * Builds the score card list item from the table state, the club, and the two chosen player ids
 * held in p1 and p2. The slot named by picker is marked as the active one. Slot taps go to an
 * EasyTableScreenSlotSelect that receives the replacement, picker and scroll state holders, so the
 * card only reads state while that handler writes it.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

/**
 * Score card item. In live games taps on a slot go to replacement; otherwise they go through
 * EasyTableScreenSelect.
 */
internal class EasyTableScreenScoreCardItem(
    private val state: TableState,
    private val club: ClubSnapshot,
    private val live: Boolean,
    private val canAct: Boolean,
    private val pending: Boolean,
    private val p1: MutableLongState,
    private val p2: MutableLongState,
    private val picker: MutableState<String?>,
    private val replace: MutableState<Int?>,
    private val unsupported: MutableState<Boolean>,
    private val controller: ClubController,
    private val list: LazyListState,
    private val queuePickerIndex: MutableIntState,
    private val queueScrollRequest: MutableIntState,
    private val playerPickerIndex: MutableIntState,
    private val playerScrollRequest: MutableIntState,
    private val busy: State<Boolean>,
) {
    @Composable
    operator fun invoke(thisItem: LazyItemScope) {
        // In a live game, taps are enabled only when canAct and state.ready both hold. Otherwise
        // they are enabled only while not busy and nothing is pending, whatever canAct is.
        EasyScoreCard(
            state = state,
            club = club,
            p1 = p1.longValue,
            p2 = p2.longValue,
            activeSlot = picker.value,
            onSelect = EasyTableScreenSlotSelect(
                live,
                state,
                replace,
                unsupported,
                controller,
                list,
                queuePickerIndex,
                queueScrollRequest,
                playerPickerIndex,
                playerScrollRequest,
                picker,
            ),
            enabled = if (live) canAct && state.ready else !busy.value && !pending,
        )
    }
}
