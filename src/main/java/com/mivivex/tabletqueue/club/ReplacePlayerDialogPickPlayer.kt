/*
 * Row click handler that records the tapped player's number and clears any controller message; it
 * checks nothing, since the row disables clicks for ineligible players.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.runtime.MutableLongState

internal class ReplacePlayerDialogPickPlayer(
    private val p: ClubPlayer,
    private val c: ClubController,
    private val selected: MutableLongState,
) : () -> Unit {
    override fun invoke() {
        selected.longValue = p.number
        c.dismissMessage()
    }
}
