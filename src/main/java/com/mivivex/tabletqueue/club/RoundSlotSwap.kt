package com.mivivex.tabletqueue.club

import androidx.compose.runtime.MutableState

/** Puts the chosen player into [index], moving the player displaced from it
 * to the chosen player's old slot. */
internal class RoundSlotSwap(
    private val slotsState: MutableState<List<Long>>,
    private val index: Int,
) :
    (Long) -> Unit {
    /**
     * The chosen id must already be in the list. Its old slot takes the player displaced from
     * [index].
     */
    override fun invoke(id: Long) {
        val oldIndex = slotsState.value.indexOf(id)
        val slots = slotsState.value.toMutableList()
        slots[oldIndex] = slots[index] // smart swap
        slots[index] = id
        slotsState.value = slots
    }
}
