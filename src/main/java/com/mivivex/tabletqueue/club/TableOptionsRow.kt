/*
 * Renders, as a lazy-list item, a row of two equal-width outline buttons that only write to
 * caller-owned state flags rather than acting directly: one raises the club-hub flag and the other
 * toggles the more-options flag, leaving the owner of those states to decide what appears.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.EmojiEvents
import androidx.compose.material.icons.outlined.MoreHoriz
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Row with the Tournaments button (enabled only when the package allows it, the table is online and nothing is busy) and the More options button.
internal class TableOptionsRow(
    private val showClubHubState: MutableState<Boolean>,
    private val controller: ClubController,
    private val tableState: TableState,
    private val moreState: MutableState<Boolean>,
    private val busyState: State<Boolean>,
) {
    /**
     * As an extension on LazyItemScope, Content can only be called from inside a lazy list item
     * block.
     */
    @Composable
    fun LazyItemScope.Content() {
        Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            // busyState.value is read during composition, so a change in busy recomposes this row
            // and re-checks the enabled condition; a tap only ever sets the hub flag to true,
            // never back to false.
            OutlineButton("Tournaments", { showClubHubState.value = true }, Modifier.weight(1f), controller.packageAccess.tournaments && tableState.online && !busyState.value, Icons.Outlined.EmojiEvents)
            // No enabled argument is passed, so this button uses OutlineButton's default; each tap
            // flips moreState, so a second tap undoes the first.
            OutlineButton(ct("More table options", "Plus d\u2019options"), { moreState.value = !moreState.value }, Modifier.weight(1f), icon = Icons.Outlined.MoreHoriz)
        }
    }
}
