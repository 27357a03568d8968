/*
 * Builds a callback that passes the reserved flag to the controller for this player's number.
 */
package com.mivivex.tabletqueue.club

private fun ReserveAction(
    controller: ClubController,
    player: ClubPlayer,
): (Boolean) -> Unit = { reserved -> controller.reserve(player.number, reserved) }
