/*
 * Binds a player to the edit callback, and invoking it forwards that player.
 */
package com.mivivex.tabletqueue

private class EditPlayerAction(
    private val onEditPlayer: (RemotePlayer) -> Unit,
    private val player: RemotePlayer
) : () -> Unit {
    override fun invoke() = onEditPlayer(player)
}
