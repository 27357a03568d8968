package com.mivivex.tabletqueue.club

import androidx.compose.runtime.MutableState

// Segment index 1 is the archived tab.
internal class ArchivedSegmentChange(
    private val archivedState: MutableState<Boolean>,
) : Function1<Int, Unit> {
    override fun invoke(index: Int) { archivedState.value = index == 1 }
}
