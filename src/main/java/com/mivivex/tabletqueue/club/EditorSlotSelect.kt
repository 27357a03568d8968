package com.mivivex.tabletqueue.club

import androidx.compose.runtime.MutableState

/** Puts the chosen player into [slot]; if they already held another slot,
 * the player displaced from [slot] moves there. */
internal class EditorSlotSelect(
    private val membersState: MutableState<List<Long>>,
    private val slot: Int,
) : (Long) -> Unit {
    /**
     * The list is copied and reassigned, not edited in place, so the state sees a new value. An id
     * not yet seated only fills [slot].
     */
    override fun invoke(id: Long) {
        val oldIndex = membersState.value.indexOf(id)
        val members = membersState.value.toMutableList()
        if (oldIndex >= 0) members[oldIndex] = members[slot] // smart swap
        members[slot] = id
        membersState.value = members
    }
}
