/*
 * List item that shows the table state's error as a warning notice after passing it through
 * safeUiMessage.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class EasyTableScreenErrorItem(
    private val state: TableState,
) {
    @Composable
    operator fun invoke(thisItem: LazyItemScope) {
        Notice(
            safeUiMessage(state.error) ,
            NoticeTone.WARNING,
        )
    }
}
