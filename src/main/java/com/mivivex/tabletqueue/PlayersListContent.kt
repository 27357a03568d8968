/*
 * Supplies the rows of a lazy list from a list of players: each player gets one rounded card
 * showing an avatar, the name, a win/loss/draw tally, and delete and edit buttons. The class is
 * itself a function on LazyListScope, so an instance can be passed wherever list content is
 * expected, and calling it registers the rows. Taps only hand the row's player to the callbacks
 * given at construction. All colours are read from LocalTabletColors while each row composes.
 */
package com.mivivex.tabletqueue

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Both callbacks receive the exact RemotePlayer object of the tapped row.
 */
internal class PlayersListContent(
    private val players: List<RemotePlayer>,
    private val onDeletePlayer: (RemotePlayer) -> Unit,
    private val onEditPlayer: (RemotePlayer) -> Unit,
) : (LazyListScope) -> Unit {
    override fun invoke(lazyListScope: LazyListScope) {
        // The index is ignored and no key is given, so rows are tracked by position; removing a
        // player shifts later rows into earlier slots.
        lazyListScope.itemsIndexed(players) { _, player ->
            Surface(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(8.dp),
                color = LocalTabletColors.current.darkSurfaceElevated,
                border = BorderStroke(1.dp, LocalTabletColors.current.mediumGray.copy(alpha = 0.45f)),
            ) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 12.dp, vertical = 9.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // A fixed 36dp rounded frame, inside which PlayerAvatarContent draws the
                    // player's avatar.
                    Surface(
                        modifier = Modifier.size(36.dp),
                        shape = RoundedCornerShape(10.dp),
                        color = LocalTabletColors.current.burgundyDark,
                        border = BorderStroke(1.dp, LocalTabletColors.current.gold.copy(alpha = 0.3f)),
                    ) {
                        PlayerAvatarContent(player)
                    }
                    Spacer(Modifier.width(10.dp))
                    // weight(1f) gives the text column all width left after the avatar and
                    // buttons, so a long name is ellipsized on one line instead of pushing the
                    // buttons out.
                    Column(modifier = Modifier.weight(1f)) {
                        Text(
                            text = player.name,
                            color = LocalTabletColors.current.offWhite,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.SemiBold,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                        // With 5 wins, 2 losses and 1 draw this reads "W5  L2  D1", with two
                        // spaces between entries.
                        Text(
                            text = "W${player.wins}  L${player.losses}  D${player.draws}",
                            color = LocalTabletColors.current.lightGray,
                            fontSize = 11.sp,
                            letterSpacing = 0.3.sp,
                        )
                    }
                    IconButton(
                        onClick = { onDeletePlayer(player) },
                    ) {
                        DeleteIcon()
                    }
                    // Placed after delete, so edit is the rightmost control on the card.
                    IconButton(
                        onClick = { onEditPlayer(player) },
                    ) {
                        EditIcon()
                    }
                }
            }
        }
    }
}
