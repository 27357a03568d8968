/*
 * Renders one lazy-list row holding a player's loyalty panel, reading the busy flag during
 * composition and sending reserve and return actions to the controller by player number.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

@Composable
internal fun LazyItemScope.PlayerLoyaltyItem(
    player: ClubPlayer,
    club: ClubSnapshot,
    busy: State<Boolean>,
    controller: ClubController,
) {
    LoyaltyPanel(
        player = player,
        club = club,
        busy = busy.value,
        onReserve = { controller.reserve(player.number, it) },
        onReturn = { controller.returnUnusedReward(player.number) },
    )
}
