/*
 * Draws one table's waiting-queue panel as a lazy list item: a header with the waiting count and
 * an add button whose click handler comes from EasyTableScreenPickQueue, then either an
 * empty-state line or a draggable queue whose reorders go through EasyTableScreenChangeQueue. The
 * button and the list use the same enable rule, so they lock and unlock together.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Add
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.key
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.unit.sp

/**
 * The picker index and scroll-request states are not read here; they are only handed to
 * EasyTableScreenPickQueue so the button's handler can update them.
 */
@Composable
internal fun LazyItemScope.EasyTableScreenItem(
    state: TableState,
    table: ClubTable,
    live: Boolean,
    club: ClubSnapshot,
    canAct: Boolean,
    pending: Boolean,
    list: LazyListState,
    busy: State<Boolean>,
    controller: ClubController,
    queuePickerIndex: MutableIntState,
    queueScrollRequest: MutableIntState,
    playerPickerIndex: MutableIntState,
    playerScrollRequest: MutableIntState,
    picker: MutableState<String?>,
    viewport: MutableState<Rect>,
) {

                        Panel(padding = if (phoneLayout()) 10 else 14) {
                            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                                Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                                    PanelTitle("Next players")
                                    UiText(ct("${state.queue.size} waiting", "${state.queue.size} en attente"), color = muted, fontSize = 13.sp)
                                }
                                // In live mode only canAct decides; otherwise the button is
                                // disabled while busy is true or a change is pending, so
                                // busy=false with pending=true still gives a disabled button.
                                SoftButton(ct("Add player", "Ajouter"), enabled = if (live) canAct else !busy.value && !pending, primary = true, icon = Icons.Outlined.Add, onClick = EasyTableScreenPickQueue(controller, list, queuePickerIndex, queueScrollRequest, playerPickerIndex, playerScrollRequest, picker))
                            }
                            val queue = state.queue
                            // The two checks are mutually exclusive, so either the empty text or
                            // the hint and list appears, never both.
                            if (queue.isEmpty()) UiText("No one waiting", color = muted)
                            if (queue.isNotEmpty()) {
                                UiText(ct("Hold and drag to change the order", "Maintenez et d\u00e9placez pour changer l\u2019ordre"), color = muted, fontSize = 12.sp)
                                // Rebuild the draggable list whenever the table, frame or mode changes
                                key(table.id, state.frame, live) {
                                    // viewport.value is read during composition, so a new Rect
                                    // recomposes this item and passes the current bounds to the
                                    // list.
                                    DraggableQueue(queue = queue, club = club, enabled = if (live) canAct else !busy.value && !pending, list = list, viewport = viewport.value, onChange = EasyTableScreenChangeQueue(live, controller, table, state, picker))
                                }
                            }
                        }
    
}
