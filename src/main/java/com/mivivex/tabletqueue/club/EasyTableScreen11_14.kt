package com.mivivex.tabletqueue.club

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/**
 * List item that wraps EasyTableScreen11_14_1 for the given state in a Panel.
 */
internal class EasyTableScreen11_14(
    private val state: TableState,
) {
    @Composable
    operator fun invoke(thisItem: LazyItemScope) {
        Panel(
            content = EasyTableScreen11_14_1(state)
        )
    }
}
