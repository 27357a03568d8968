package com.mivivex.tabletqueue.club

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.key

@Composable
internal fun LazyItemScope.EasyTableScreenQueueItem(
    state: TableState,
    club: ClubSnapshot,
    live: Boolean,
    controller: ClubController,
    picker: MutableState<String?>,
    queueScrollRequest: MutableIntState,
    p1: MutableLongState,
    p2: MutableLongState,
    busy: State<Boolean>,
    table: ClubTable,
) {

                val queue = state.queue
                // A new scroll request recreates the picker
                key(queueScrollRequest.intValue) {
                    val players = club.players
                    // Queued players plus both seated players count as selected; live mode reads
                    // seats from state, otherwise from the local p1/p2 values.
                    val selected = queue + if (live) listOf(state.p1, state.p2) else listOf(p1.longValue, p2.longValue)
                    InlinePlayerPicker(ct("Add to queue", "Ajouter \u00e0 la file"), players, selected, controller, busy.value, onClose = { picker.value = null }, queue) { playerId ->
                        changeQueue(live, controller, table, state, picker, queue + playerId)
                        // Outside live mode the picker closes after one pick; in live mode
                        // changeQueue closes it once the controller has stored the queue.
                        if (!live) picker.value = null
                    }
                }
    
}
