/*
 * Shows its fixed message as a success notice in a lazy list item; the item scope is not used.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class EasyTableScreenNoticeItem(
    private val message: String,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        Notice(message, NoticeTone.SUCCESS)
    }
}
