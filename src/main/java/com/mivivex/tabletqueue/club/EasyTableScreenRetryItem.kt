/*
 * List item with a full-width button that calls controller.retry for its table through
 * EasyTableScreenRetryAction.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Sync
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier

internal class EasyTableScreenRetryItem(
    private val controller: ClubController,
    private val table: ClubTable,
    private val busy: State<Boolean>,
) {
    @Composable
    operator fun invoke(thisItem: LazyItemScope) {
        // busy.value is read during composition, so the button recomposes when busy changes and
        // stays disabled while busy is true.
        OutlineButton(
            text = "Try again",
            onClick = EasyTableScreenRetryAction(controller, table),
            modifier = Modifier.fillMaxWidth(),
            enabled = !busy.value,
            icon = Icons.Outlined.Sync,
        )
    }
}
