/*
 * Renders the club app's navigation drawer as a modal sheet that fills the height and moves up
 * above the on-screen keyboard. The body is built by ClubDrawerSheetContent, which receives every
 * state holder, the drawer, its coroutine scope and the controller unchanged. Its result is
 * invoked with the sheet's column scope, so its contents lay out inside the drawer column.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.DrawerState
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.invisibleToUser
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope

@Composable
fun ClubAppDrawerContent(
    boxScope: BoxWithConstraintsScope,
    drawer: DrawerState,
    club: State<ClubSnapshot>,
    states: State<Map<String, TableState>>,
    pending: State<List<PendingCommand>>,
    tableId: MutableState<String?>,
    drawerScope: CoroutineScope,
    pageHost: ClubPageHost,
    tab: MutableIntState,
    member: MutableState<Long?>,
    controller: ClubController,
    recordFocusKey: MutableState<String?>,
    showPlayerEditor: MutableState<Boolean>,
    showTableEditor: MutableState<Boolean>,
    openPackageSettings: MutableState<Boolean>,
    restorePreview: MutableState<ClubRestorePreview?>,
    fileFeedback: MutableState<FileFeedback?>,
    navigationVisit: MutableIntState,
    historyVisit: MutableIntState,
    editingTable: MutableState<ClubTable?>,
    subscription: State<TabletSubscription>,
) {
    // The width is the smaller of 350 dp and the container's maximum width minus 32 dp. A 300 dp
    // container gives a 268 dp sheet, while a 600 dp container is capped at 350 dp.
    ModalDrawerSheet(
        modifier = Modifier
            .fillMaxHeight()
            .imePadding()
            .width(minOf(350.dp, boxScope.maxWidth - 32.dp))
            .then(
                // A fully closed drawer is hidden from accessibility services.
                if (drawer.isClosed && drawer.targetValue == DrawerValue.Closed) {
                    // isClosed alone is still true at the start of an opening animation, so the
                    // target value is checked too. clearAndSetSemantics also drops the semantics
                    // of every child, not only the sheet's.
                    Modifier.clearAndSetSemantics {
                        invisibleToUser()
                    }
                } else {
                    // In any other state the chain is left unchanged, so an open or moving drawer
                    // stays readable.
                    Modifier
                },
            ),
        drawerContainerColor = paper,
    ) {
        // The same state holder objects are passed through, so writes made inside the sheet
        // content update the caller's state.
        ClubDrawerSheetContent(club, states, pending, tableId, drawerScope, drawer, pageHost, tab, member, controller, recordFocusKey, showPlayerEditor, showTableEditor, openPackageSettings, restorePreview, fileFeedback, navigationVisit, historyVisit, editingTable, subscription)(this)
    }
}
