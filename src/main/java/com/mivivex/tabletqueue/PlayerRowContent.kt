/*
 * Draws one player as a full-width row with an avatar, the name and a wins/losses/draws tally,
 * colored from LocalTabletColors.
 */
package com.mivivex.tabletqueue

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// ── Player row ────────────────────────────────────────────────────────────────

@Composable
internal fun PlayerRowContent(player: RemotePlayer) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp, vertical = 9.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        // The avatar's content description is the player's name followed by " avatar".
        TabletAvatar(
            imageUri = player.imageUri,
            contentDescription = "${player.name} avatar",
            size = 34.dp,
        )
        Spacer(Modifier.width(10.dp))
        // weight(1f) gives the name all width left over after the avatar and tally, which pushes
        // the tally to the row's right edge.
        Text(
            text = player.name,
            modifier = Modifier.weight(1f),
            color = LocalTabletColors.current.offWhite,
            fontWeight = FontWeight.Medium,
        )
        // A player with 5 wins, 2 losses and 1 draw shows "W5  L2  D1", with two spaces between
        // the parts.
        Text(
            text = "W${player.wins}  L${player.losses}  D${player.draws}",
            color = LocalTabletColors.current.lightGray,
            fontSize = 11.sp,
            letterSpacing = 0.3.sp,
        )
    }
}
