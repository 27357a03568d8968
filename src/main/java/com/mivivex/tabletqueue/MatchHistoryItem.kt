/*
 * Renders one match-history row showing the two player names, start time, duration label and score
 * of the RemoteMatchHistory at the given index. All colours are read from LocalTabletColors, and
 * rows alternate between two surface shades. It is a LazyItemScope extension so that the name
 * column can use weight inside the row.
 */
package com.mivivex.tabletqueue

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun LazyItemScope.MatchHistoryItem(index: Int, items: List<RemoteMatchHistory>) {
    // The list is indexed directly, so an index outside items throws.
    val history = items[index]
    // Alternate row backgrounds for readability
    val rowBackground = if (index % 2 == 0) {
        LocalTabletColors.current.darkSurfaceElevated
    } else {
        LocalTabletColors.current.darkSurface
    }
    val rowShape = RoundedCornerShape(6.dp)
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = rowShape,
        color = rowBackground,
    ) {
        // The name column takes weight 1f, so it gets the width left over after the fixed 68, 60
        // and 56 dp columns and the 20 dp of horizontal padding.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 10.dp, vertical = 7.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // A long pair of names is cut to a single line ending in an ellipsis.
            Text(
                text = "${history.player1Name} vs ${history.player2Name}",
                modifier = Modifier.weight(1f),
                color = LocalTabletColors.current.offWhite,
                fontSize = 12.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
            Text(
                text = history.startTime,
                modifier = Modifier.width(68.dp),
                color = LocalTabletColors.current.lightGray,
                fontSize = 11.sp,
            )
            Text(
                text = history.durationLabel,
                modifier = Modifier.width(60.dp),
                color = LocalTabletColors.current.lightGray,
                fontSize = 11.sp,
            )
            // For example, scores of 3 and 1 show as 3-1.
            Text(
                text = "${history.player1Score}-${history.player2Score}",
                modifier = Modifier.width(56.dp),
                color = LocalTabletColors.current.goldSoft,
                fontSize = 12.sp,
                fontWeight = FontWeight.SemiBold,
            )
        }
    }
}
