/*
 * Marks the given player as waiting for deletion by storing it in shared state; nothing is deleted
 * here.
 */
package com.mivivex.tabletqueue

import androidx.compose.runtime.MutableState

internal class PlayerDeleteRequest(
    private val pendingPlayerDelete: MutableState<RemotePlayer?>
) : (RemotePlayer) -> Unit {
    override fun invoke(player: RemotePlayer) {
        pendingPlayerDelete.value = player
    }
}
