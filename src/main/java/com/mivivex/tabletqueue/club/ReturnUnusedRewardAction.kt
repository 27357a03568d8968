/*
 * Builds a handler that asks the controller to return this player's unused reward.
 */
package com.mivivex.tabletqueue.club

private fun ReturnUnusedRewardAction(
    controller: ClubController,
    player: ClubPlayer,
): () -> Unit = { controller.returnUnusedReward(player.number) }
