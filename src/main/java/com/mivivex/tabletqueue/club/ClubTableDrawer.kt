/*
 * Renders a club's tables as a scrollable drawer list, with a header above and action buttons
 * below. Each row's status comes from three inputs: the table's entry in the states map, whether
 * any pending command targets it, and whether the club controller allows it. The drawer keeps no
 * state of its own. Taps, selection and closing are all reported through the callbacks, so the
 * caller must pass a new selected id or new states for the view to change.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.Dashboard
import androidx.compose.material.icons.outlined.PlayArrow
import androidx.compose.material.icons.outlined.Schedule
import androidx.compose.material.icons.outlined.TableRestaurant
import androidx.compose.material.icons.outlined.Tv
import androidx.compose.material.icons.outlined.WifiOff
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.mivivex.tabletqueue.LocalAppSwitch

@Composable
fun ClubTableDrawer(
    club: ClubSnapshot,
    states: Map<String, TableState>,
    pending: List<PendingCommand>,
    selected: String?,
    onClose: () -> Unit,
    onTable: (String) -> Unit,
    onOverview: () -> Unit,
    onAdd: () -> Unit,
    subscription: TabletSubscription? = null
) {
    Column(
        Modifier.fillMaxSize().padding(18.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp)
    ) {
        // The subscription parameter defaults to null, so this card appears only when a caller
        // passes one.
        if (subscription != null) DrawerSubscriptionCard(subscription)
        // The controller is read from the composition. When it is null there is no package
        // summary, and the check inside each row treats every table as allowed.
        val controller = LocalClubController.current
        if (controller != null) PackageSummary(controller)

        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                UiText(ct("All tables", "Toutes les tables"), fontSize = 28.sp, fontWeight = FontWeight.Bold)
                UiText(
                    ct("Choose where to play", "Choisissez votre table"),
                    color = muted,
                    fontSize = 13.sp
                )
            }
            IconButton(onClose) { UiIcon(Icons.Outlined.Close, contentDescription = null) }
        }

        // weight(1f) gives the list only the height left over after the header and the bottom
        // buttons, so those stay on screen and just the tables scroll.
        LazyColumn(
            Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // The placeholder row is added only for an empty list. In that case items() below
            // contributes nothing, so the two never show together.
            if (club.tables.isEmpty()) {
                item { EmptyTables(ct("No tables yet", "Aucune table")) }
            }
            // Rows are keyed by table id, and a LazyColumn throws on duplicate keys, so ids must
            // be unique within club.tables. A table with no entry in states falls back to a
            // default TableState.
            items(club.tables, key = { it.id }) { table ->
                val state = states[table.id] ?: TableState()
                // A single pending command for this table is enough to mark it waiting, whatever
                // its reported state.
                val waiting = pending.any { it.tableId == table.id }
                // A null selected id matches no table, so no row is highlighted.
                val isSelected = table.id == selected
                Surface(
                    Modifier.fillMaxWidth().clickable { onTable(table.id) },
                    shape = RoundedCornerShape(16.dp),
                    color = if (isSelected) rose else Color.White,
                    border = BorderStroke(if (isSelected) 2.dp else 1.dp, if (isSelected) burgundy else line)
                ) {
                    Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        Row(
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.spacedBy(8.dp)
                        ) {
                            UiIcon(Icons.Outlined.TableRestaurant, null, tint = burgundy)
                            Text(
                                table.name,
                                Modifier.weight(1f),
                                fontSize = 18.sp,
                                fontWeight = FontWeight.Bold,
                                maxLines = 2,
                                overflow = TextOverflow.Ellipsis
                            )
                            if (isSelected) {
                                UiIcon(
                                    Icons.Outlined.CheckCircle,
                                    ct("Selected table", "Table sélectionnée"),
                                    tint = burgundy
                                )
                            }
                        }
                        val allowed = controller?.tableAllowed(table) ?: true
                        // Branch order sets precedence: paused by package, then pending, then
                        // offline, then in play. For example, an offline table with a pending
                        // command reads "Pending", and an active table the package disallows reads
                        // "Paused by package".
                        val status = when {
                            !allowed -> "Paused by package"
                            waiting -> "Pending"
                            !state.online -> "Offline"
                            state.active -> "In play"
                            else -> "Available"
                        }
                        // Paused and pending rows are amber. Otherwise the colour follows only the
                        // online flag, so both "In play" and "Available" are green and offline is
                        // muted.
                        val statusColor = if (!allowed || waiting) amber else if (state.online) green else muted
                        // The icon follows the same precedence as the text, except that paused and
                        // pending share the schedule icon.
                        Status(status, statusColor, when {
                            !allowed || waiting -> Icons.Outlined.Schedule
                            !state.online -> Icons.Outlined.WifiOff
                            state.active -> Icons.Outlined.PlayArrow
                            else -> Icons.Outlined.CheckCircle
                        })
                        // This checks only state.active, so the player names and queue count also
                        // appear on rows whose status reads offline, pending or paused.
                        if (state.active) {
                            Text(
                                nameOf(club, state.p1) + " · " + nameOf(club, state.p2),
                                fontSize = 13.sp,
                                maxLines = 2,
                                overflow = TextOverflow.Ellipsis
                            )
                            // The count is the size of this table's queue list, so an empty queue
                            // shows "0 waiting".
                            UiText(ct("${state.queue.size} waiting", "${state.queue.size} en attente"), color = muted, fontSize = 12.sp)
                        }
                    }
                }
            }
        }

        OutlineButton(ct("Table overview", "Vue des tables"), onOverview, Modifier.fillMaxWidth(), icon = Icons.Outlined.Dashboard)
        PrimaryButton("Add a table", onAdd, Modifier.fillMaxWidth(), icon = Icons.Outlined.Add)
        // The switch action comes from the composition and is used directly as the click handler.
        // The button is shown only when that action is present.
        LocalAppSwitch.current?.let { OutlineButton(ct("Single-TV tablet", "Tablette une TV"), it, Modifier.fillMaxWidth(), icon = Icons.Outlined.Tv) }
    }
}

// Shown in the list while the club has no tables.
@Composable
private fun EmptyTables(text: String) {
    UiText(text, Modifier.padding(vertical = 8.dp), color = muted)
}
