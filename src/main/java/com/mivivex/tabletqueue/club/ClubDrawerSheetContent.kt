/*
 * Shows the club's table drawer and sends its three actions into shared navigation helpers. Each
 * composition reads the current club, states, pending and subscription values and passes tableId
 * as the selected table. Picking a table hands everything, including the drawer scope and drawer,
 * to selectTable. Overview and add both call navigateToSection with section 0 and then close the
 * drawer. Add also clears editingTable and raises showTableEditor after that call, so those values
 * are the ones left once it returns. Every holder is shared with the caller, so writes here are
 * visible to whoever created them.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Holds State and MutableState references rather than plain values. Reading .value inside invoke
 * lets composition track them and recompose when they change, and the callbacks write back through
 * the same holders.
 */
internal class ClubDrawerSheetContent(
    private val club: State<ClubSnapshot>,
    private val states: State<Map<String, TableState>>,
    private val pending: State<List<PendingCommand>>,
    private val tableId: MutableState<String?>,
    private val drawerScope: CoroutineScope,
    private val drawer: DrawerState,
    private val pageHost: ClubPageHost,
    private val tab: MutableIntState,
    private val member: MutableState<Long?>,
    private val controller: ClubController,
    private val recordFocusKey: MutableState<String?>,
    private val showPlayerEditor: MutableState<Boolean>,
    private val showTableEditor: MutableState<Boolean>,
    private val openPackageSettings: MutableState<Boolean>,
    private val restorePreview: MutableState<ClubRestorePreview?>,
    private val fileFeedback: MutableState<FileFeedback?>,
    private val navigationVisit: MutableIntState,
    private val historyVisit: MutableIntState,
    private val editingTable: MutableState<ClubTable?>,
    private val subscription: State<TabletSubscription?>,
) {
    /**
     * The operator invoke lets an instance be called like a composable lambda that takes a
     * ColumnScope. The columnScope argument itself is not used in the body.
     */
    @Composable
    operator fun invoke(columnScope: ColumnScope) {
        // drawer.close() suspends, so each direct close is launched in drawerScope rather than run
        // inside the callback. onTable instead passes scope and drawer on to selectTable.
        ClubTableDrawer(
            club = club.value,
            states = states.value,
            pending = pending.value,
            selected = tableId.value,
            onClose = { drawerScope.launch { drawer.close() } },
            onTable = { selected ->
                selectTable(
                    pageHost = pageHost,
                    tab = tab,
                    tableId = tableId,
                    member = member,
                    controller = controller,
                    recordFocusKey = recordFocusKey,
                    showPlayerEditor = showPlayerEditor,
                    showTableEditor = showTableEditor,
                    openPackageSettings = openPackageSettings,
                    restorePreview = restorePreview,
                    fileFeedback = fileFeedback,
                    navigationVisit = navigationVisit,
                    historyVisit = historyVisit,
                    scope = drawerScope,
                    drawer = drawer,
                    selected = selected,
                )
            },
            onOverview = {
                navigateToSection(
                    controller = controller,
                    recordFocusKey = recordFocusKey,
                    member = member,
                    tableId = tableId,
                    showPlayerEditor = showPlayerEditor,
                    showTableEditor = showTableEditor,
                    openPackageSettings = openPackageSettings,
                    restorePreview = restorePreview,
                    fileFeedback = fileFeedback,
                    navigationVisit = navigationVisit,
                    historyVisit = historyVisit,
                    tab = tab,
                    section = 0,
                )
                drawerScope.launch { drawer.close() }
            },
            onAdd = {
                navigateToSection(
                    controller = controller,
                    recordFocusKey = recordFocusKey,
                    member = member,
                    tableId = tableId,
                    showPlayerEditor = showPlayerEditor,
                    showTableEditor = showTableEditor,
                    openPackageSettings = openPackageSettings,
                    restorePreview = restorePreview,
                    fileFeedback = fileFeedback,
                    navigationVisit = navigationVisit,
                    historyVisit = historyVisit,
                    tab = tab,
                    section = 0,
                )
                editingTable.value = null
                showTableEditor.value = true
                drawerScope.launch { drawer.close() }
            },
            subscription = subscription.value,
        )
    }
}
