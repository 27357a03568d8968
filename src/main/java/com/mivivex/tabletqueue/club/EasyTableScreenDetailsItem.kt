package com.mivivex.tabletqueue.club

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/**
 * List item that wraps EasyTableScreenDetailsContent for the given state in a Panel.
 */
internal class EasyTableScreenDetailsItem(
    private val state: TableState,
) {
    @Composable
    operator fun invoke(thisItem: LazyItemScope) {
        Panel(
            content = EasyTableScreenDetailsContent(state)
        )
    }
}
