package com.mivivex.tabletqueue.club

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

private class EasyTableScreen11_15(
    private val state: TableState,
) : @Composable LazyItemScope.() -> Unit {
    @Composable
    override fun invoke(thisItem: LazyItemScope) {
        // state.error passes through safeUiMessage before display and always uses warning tone.
        Notice(
            safeUiMessage(state.error) ,
            NoticeTone.WARNING,
        )
    }
}
