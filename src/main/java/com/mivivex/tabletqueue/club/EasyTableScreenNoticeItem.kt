package com.mivivex.tabletqueue.club

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

private class EasyTableScreenNoticeItem(
    private val message: String,
) {
    @Composable
    private operator fun invoke(scope: LazyItemScope) {
        // Always uses the success tone, whatever the message says.
        Notice(message, NoticeTone.SUCCESS)
    }
}
