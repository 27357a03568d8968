/*
 * Draws a player's 36dp avatar from their image URI, labeled with their name for accessibility.
 */
package com.mivivex.tabletqueue

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

@Composable
internal fun PlayerAvatarContent(
    player: RemotePlayer
) {
    TabletAvatar(
        imageUri = player.imageUri,
        contentDescription = "${player.name} avatar",
        size = 36.dp
    )
}
