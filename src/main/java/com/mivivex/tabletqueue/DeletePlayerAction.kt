/*
 * Binds a player to the delete callback, and invoking it forwards that player.
 */
package com.mivivex.tabletqueue

private class DeletePlayerAction(
    private val onDeletePlayer: (RemotePlayer) -> Unit,
    private val player: RemotePlayer
) : () -> Unit {
    override fun invoke() = onDeletePlayer(player)
}
