/*
 * Renders a player list that grows in batches as the user scrolls. PlayerBatchList keeps a shown
 * count per filter query, trims the rows to it and appends a footer item keyed by
 * playerBatchMarker. AutoLoadPlayerBatch watches the layout until that keyed footer overlaps the
 * viewport, then calls onMore, which raises the count by one batch. The key includes the count, so
 * each growth yields a new key and a fresh wait for the new footer.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ExpandMore
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.flow.first

const val PlayerBatchSize = 50

/**
 * With scope "ab", the key moves from "players-more:ab:50" to "players-more:ab:100" after one
 * batch.
 */
fun playerBatchMarker(scope: String, shown: Int) = "players-more:$scope:$shown"

@Composable
fun AutoLoadPlayerBatch(
    list: LazyListState,
    scope: String,
    shown: Int,
    total: Int,
    onMore: () -> Unit,
) {
    // Lets the running effect call the newest onMore without restarting when only the lambda
    // changes.
    val latestMore = rememberUpdatedState(onMore)
    LaunchedEffect(list, scope, shown, total) {
        // Everything is shown, so nothing is observed and onMore is never called.
        if (shown >= total) return@LaunchedEffect
        val marker = playerBatchMarker(scope, shown)
        // Fire once the trailing count is *revealed* (within the list bounds).
        snapshotFlow {
            val info = list.layoutInfo
            info.visibleItemsInfo.any {
                it.key == marker && it.offset < info.viewportEndOffset &&
                    it.offset + it.size > info.viewportStartOffset
            }
        }.first { it }
        // first suspends until the footer is visible, so onMore runs at most once per launch; a
        // new shown or total relaunches the wait.
        latestMore.value()
    }
}

@Composable fun playerBatchDescription(shown: Int, total: Int): String =
    ct("Showing $shown of $total players", "$shown joueurs affichés sur $total")

/** Accumulation footer: the expand icon appears only while more players remain. */
@Composable
fun PlayerBatchFooter(shown: Int, total: Int) {
    Row(
        Modifier.fillMaxWidth().heightIn(min = 48.dp).padding(vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // The icon is hidden once every row is shown.
        if (shown < total) UiIcon(Icons.Outlined.ExpandMore, null, Modifier.size(18.dp), tint = muted)
        UiText(playerBatchDescription(shown, total), color = muted, fontSize = 12.sp)
    }
}

/**
 * Scrollable, bounded, batch-loaded player list with an accumulation footer. The list is
 * internally scrollable, shows [PlayerBatchSize] rows to start and reveals the next batch as the
 * trailing count enters the viewport; the filter [query] restarts the batch count and the scroll
 * position.
 */
@Composable
fun PlayerBatchList(
    rows: List<ClubPlayer>,
    query: String,
    tag: String = "player-picker-list",
    content: @Composable (ClubPlayer) -> Unit,
) {
    // Keyed on query, so a new filter resets the count to one batch; saveable keeps the count
    // across configuration changes.
    val shownState = rememberSaveable(query) { mutableIntStateOf(PlayerBatchSize) }
    val list = rememberLazyListState()
    // A stored 50 with only 12 rows gives shown = 12.
    val shown = shownState.intValue.coerceAtMost(rows.size)
    val countDescription = playerBatchDescription(shown, rows.size)
    // An 800dp screen gives 360dp; a 1000dp screen gives 450, clamped to 420.
    val maxHeight = (LocalConfiguration.current.screenHeightDp * 0.45f).coerceIn(200f, 420f).dp

    LaunchedEffect(query) { list.scrollToItem(0) }
    // With 130 rows the count goes 50, 100, 130, and then the effect returns at once.
    AutoLoadPlayerBatch(list, query, shown, rows.size) { shownState.intValue = (shown + PlayerBatchSize).coerceAtMost(rows.size) }

    // mergeDescendants=false keeps each player's own child semantics accessible, while this node
    // announces the current count.
    LazyColumn(
        Modifier.fillMaxWidth().heightIn(max = maxHeight).testTag(tag)
            .semantics(mergeDescendants = false) { stateDescription = countDescription },
        state = list,
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        val visible = rows.take(shown)
        // Player numbers serve as item keys, so LazyColumn needs them to be unique among the shown
        // rows.
        items(count = visible.size, key = { visible[it].number }) { content(visible[it]) }
        // An empty list gets no footer and no count.
        if (rows.isNotEmpty()) {
            // Once all rows show, "players-end" can never match a marker, so no load fires.
            item(key = if (shown < rows.size) playerBatchMarker(query, shown) else "players-end") {
                PlayerBatchFooter(shown, rows.size)
            }
        }
    }
}
