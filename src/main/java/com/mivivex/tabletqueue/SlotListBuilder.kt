/*
 * Emits one SlotRow per slot into a lazy list, routing each row's move and remove clicks to
 * index-based callbacks.
 */
package com.mivivex.tabletqueue

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed

internal class SlotListBuilder(
    private val slots: List<Pair<Long, String>>,
    private val onMoveSlotUp: (Int) -> Unit,
    private val onMoveSlotDown: (Int) -> Unit,
    private val onRemoveSlot: (Int) -> Unit
) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        // Rows capture their position, not the pair's Long; with three slots, index 2 gets isLast
        // true and onRemove calls onRemoveSlot(2).
        lazyColumn.itemsIndexed(
            slots
        ) { index, slot ->
            SlotRow(
                label = slot.second,
                index = index,
                isFirst = index == 0,
                isLast = index == slots.lastIndex,
                onMoveUp = { onMoveSlotUp(index) },
                onMoveDown = { onMoveSlotDown(index) },
                onRemove = { onRemoveSlot(index) }
            )
        }
    }
}
