/*
 * Checkbox callback for the replacement player list; it selects this row's player and clears any
 * controller message.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.runtime.MutableLongState

internal class ReplacePlayerDialogCheckboxChange(
    private val eligible: Boolean,
    private val p: ClubPlayer,
    private val c: ClubController,
    private val selected: MutableLongState,
) : (Boolean) -> Unit {
    override fun invoke(checked: Boolean) {
        // The checked flag is ignored. For an ineligible player, nothing changes even if the
        // callback fires.
        if (eligible) {
            selected.longValue = p.number
            c.dismissMessage()
        }
    }
}
