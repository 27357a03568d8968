/*
 * Renders the lazy-list header that switches between active and archived items, showing each count
 * in its label and turning the shared boolean into selected index 1 for archived, 0 otherwise.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class ArchivedSegmentItem(
    private val activeCount: Int,
    private val archivedCount: Int,
    private val archivedState: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        val options = listOf("Active ($activeCount)", "Archived ($archivedCount)")
        Segment(options, if (archivedState.value) 1 else 0, remember(archivedState) { ArchivedSegmentChange(archivedState) })
    }
}
