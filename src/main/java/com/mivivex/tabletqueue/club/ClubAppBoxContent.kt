/*
 * Builds the club app's main screen: a modal navigation drawer wrapping a Scaffold with a top bar,
 * a bottom navigation bar, a snackbar host and the page body. Shared state holders are handed down
 * to the drawer, both bars and the body, so each part reads and changes the same tab, selection,
 * editor flags and drawer state. The top and bottom bar helpers return composables that are called
 * at once with (). The body helper returns a function that is given the Scaffold's inner padding.
 */
package com.mivivex.tabletqueue.club

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.DrawerState
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.unit.dp
import com.caltevio.licensing.ProductPackage
import kotlinx.coroutines.CoroutineScope

/**
 * Extends BoxWithConstraintsScope so that maxHeight is available for sizing the drawer layout.
 * Most parameters are state holders shared with the other screen parts, so changing their order or
 * type means changing every helper call below.
 */
@Composable
fun BoxWithConstraintsScope.ClubAppBoxContent(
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
    busy: State<Boolean>,
    recoveringClub: State<Boolean>,
    snackbar: SnackbarHostState,
    player: ClubPlayer?,
    table: ClubTable?,
    currentPackage: ProductPackage,
    exportGames: (List<ClubGame>, String) -> Unit,
    editor: MutableState<ClubPlayer?>,
    unlocked: State<Boolean>,
    clubWasUnlocked: MutableState<Boolean>,
    backupExport: ManagedActivityResultLauncher<String, Uri?>,
    recoveryExport: MutableState<Boolean>,
    backupRestore: ManagedActivityResultLauncher<Array<String>, Uri?>
) {

// The width cap applies to the whole drawer layout, including the page behind it, not just the
// drawer sheet. The limit is the smaller of 680dp and 72% of the available height. For example, an
// 800dp height gives 576dp, while a 1000dp height gives 720dp, which the cap cuts to 680dp.
// clipToBounds keeps the sliding drawer from drawing outside that area.
ModalNavigationDrawer(
    drawerContent = {
        ClubAppDrawerContent(
            this,
            drawer,
            club,
            states,
            pending,
            tableId,
            drawerScope,
            pageHost,
            tab,
            member,
            controller,
            recordFocusKey,
            showPlayerEditor,
            showTableEditor,
            openPackageSettings,
            restorePreview,
            fileFeedback,
            navigationVisit,
            historyVisit,
            editingTable,
            subscription,
        )
    },
    modifier = Modifier
        .widthIn(max = minOf(680.dp, maxHeight * 0.72f))
        .fillMaxSize()
        .clipToBounds(),
    drawerState = drawer,
) {

// WindowInsets(0) stops the Scaffold from adding system-bar insets, so the padding passed to the
// body comes only from the bars. imePadding shrinks the whole Scaffold when the keyboard appears.
// The semantics check hides the page as soon as the drawer starts animating toward open, because
// targetValue changes first. On closing, the page stays hidden until isOpen turns false once the
// drawer has settled closed.
Scaffold(
    snackbarHost = { SnackbarHost(hostState = snackbar) },
    containerColor = paper,
    contentWindowInsets = WindowInsets(0),
    // While the drawer is open the page behind it is hidden from accessibility services.
    modifier = Modifier
        .fillMaxSize()
        .imePadding()
        .then(if (!drawer.isOpen && drawer.targetValue != DrawerValue.Open) Modifier else Modifier.clearAndSetSemantics {}),
    topBar = {
        ClubAppColumnContent(
            club,
            busy,
            drawerScope,
            drawer,
            controller,
            recordFocusKey,
            member,
            tableId,
            showPlayerEditor,
            showTableEditor,
            openPackageSettings,
            restorePreview,
            fileFeedback,
            navigationVisit,
            historyVisit,
            tab,
            subscription,
            recoveringClub,
        )()
    },
    bottomBar = {
        ClubAppBottomNavContent(
            tab,
            drawerScope,
            drawer,
            controller,
            recordFocusKey,
            member,
            tableId,
            showPlayerEditor,
            showTableEditor,
            openPackageSettings,
            restorePreview,
            fileFeedback,
            navigationVisit,
            historyVisit,
        )()
    },
) { padding ->
    ClubAppScaffoldContent(
        pageHost,
        controller,
        player,
        member,
        table,
        currentPackage,
        tableId,
        exportGames,
        openPackageSettings,
        navigationVisit,
        club,
        editor,
        showPlayerEditor,
        recordFocusKey,
        showTableEditor,
        restorePreview,
        fileFeedback,
        historyVisit,
        tab,
        drawerScope,
        drawer,
        states,
        pending,
        editingTable,
        busy,
        recoveringClub,
        unlocked,
        clubWasUnlocked,
        backupExport,
        recoveryExport,
        backupRestore,
    )(padding)
}
}
}
