/*
 * Stores the tapped player's number in member, replacing any earlier selection.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.runtime.MutableState

internal class ClubPlayerNumberSelectAction(
    private val member: MutableState<Long?>
) : Function1<ClubPlayer, Unit> {
    override fun invoke(it: ClubPlayer) {
        member.value = it.number
    }
}
