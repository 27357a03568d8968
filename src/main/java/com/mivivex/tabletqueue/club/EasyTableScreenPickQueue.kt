/*
 * Binds a controller, a list state and the index and scroll-request states of both pickers into a
 * no-argument callback, so a click can open the queue picker without holding that state.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

/**
 * Opens the queue picker by passing every picker and scroll state to EasyTableScreenSelect with
 * slot "queue".
 */
internal class EasyTableScreenPickQueue(
    private val controller: ClubController,
    private val list: LazyListState,
    private val queuePickerIndex: MutableIntState,
    private val queueScrollRequest: MutableIntState,
    private val playerPickerIndex: MutableIntState,
    private val playerScrollRequest: MutableIntState,
    private val picker: MutableState<String?>,
) : () -> Unit {
    override operator fun invoke() {
        // The player picker states are passed along even for the queue slot.
        EasyTableScreenSelect(controller, list, queuePickerIndex, queueScrollRequest, playerPickerIndex, playerScrollRequest, picker, "queue")
    }
}
