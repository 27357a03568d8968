/*
 * Click handler for a chosen player that stores the id in that slot's player state, closes the
 * picker and bumps returnToScore.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState

internal class PlayerPickerSelectAction(
    private val slot: String,
    private val p1: MutableLongState,
    private val p2: MutableLongState,
    private val picker: MutableState<String?>,
    private val returnToScore: MutableIntState,
) : (Long) -> Unit {
    override fun invoke(id: Long) {
        // Only "1" targets p1, and any other slot string, such as "2", writes to p2.
        if (slot == "1") p1.longValue = id else p2.longValue = id
        picker.value = null
        returnToScore.intValue++
    }
}
