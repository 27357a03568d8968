/*
 * Handles the club app's section changes using plain state holders. navigate sends tab 0 to
 * opening the drawer, and every other tab to closing it plus navigateToSection. navigateToSection
 * clears editors, sheets and selections, bumps the visit counters and switches the tab.
 * selectTable and chooseActiveTables reuse that reset, so any value they set must be written after
 * the navigateToSection call, or the reset would wipe it.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.material3.DrawerState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.launch

// ClubApp's navigation, taking its state holders, so the drawer, both bars and the record header
// share it.

internal fun closeDrawer(drawerScope: CoroutineScope, drawer: DrawerState) {
    // UNDISPATCHED runs drawer.close() at once, before this function returns, instead of waiting
    // for a later dispatch.
    drawerScope.launch(start = CoroutineStart.UNDISPATCHED) { drawer.close() }
}

/**
 * This only opens the drawer; navigate sends tab 0 here, and no section state is reset.
 */
internal fun showTables(drawerScope: CoroutineScope, drawer: DrawerState) {
    drawerScope.launch(start = CoroutineStart.UNDISPATCHED) { drawer.open() }
}

// Leaving for another section drops open editors and selections; only the Club section (3) keeps the club unlocked.
internal fun navigateToSection(
    controller: ClubController,
    recordFocusKey: MutableState<String?>,
    member: MutableState<Long?>,
    tableId: MutableState<String?>,
    showPlayerEditor: MutableState<Boolean>,
    showTableEditor: MutableState<Boolean>,
    openPackageSettings: MutableState<Boolean>,
    restorePreview: MutableState<ClubRestorePreview?>,
    fileFeedback: MutableState<FileFeedback?>,
    navigationVisit: MutableIntState,
    historyVisit: MutableIntState,
    tab: MutableIntState,
    section: Int,
) {
    recordFocusKey.value = null
    member.value = null
    tableId.value = null
    showPlayerEditor.value = false
    showTableEditor.value = false
    openPackageSettings.value = false
    restorePreview.value = null
    fileFeedback.value = null
    // A new visit number forces a new page host, see ClubApp.
    navigationVisit.intValue += 1
    // Every section except 3 locks the club again, so an unlock lasts only while the user stays on
    // section 3; for example, going from 3 to 1 calls lockClub, but 3 to 3 does not.
    if (section != 3) {
        controller.lockClub()
    }
    // Section 2 gets a new history visit number each time it is entered, even when it is entered
    // from section 2 itself.
    if (section == 2) historyVisit.intValue += 1
    tab.intValue = section
}

internal fun navigate(
    drawerScope: CoroutineScope,
    drawer: DrawerState,
    controller: ClubController,
    recordFocusKey: MutableState<String?>,
    member: MutableState<Long?>,
    tableId: MutableState<String?>,
    showPlayerEditor: MutableState<Boolean>,
    showTableEditor: MutableState<Boolean>,
    openPackageSettings: MutableState<Boolean>,
    restorePreview: MutableState<ClubRestorePreview?>,
    fileFeedback: MutableState<FileFeedback?>,
    navigationVisit: MutableIntState,
    historyVisit: MutableIntState,
    tab: MutableIntState,
    nextTab: Int,
) {
    if (nextTab == 0) {
        showTables(drawerScope, drawer)
    } else {
        closeDrawer(drawerScope, drawer)
        navigateToSection(controller, recordFocusKey, member, tableId, showPlayerEditor, showTableEditor, openPackageSettings, restorePreview, fileFeedback, navigationVisit, historyVisit, tab, nextTab)
    }
}

internal fun selectTable(
    pageHost: ClubPageHost,
    tab: MutableIntState,
    tableId: MutableState<String?>,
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
    scope: CoroutineScope,
    drawer: DrawerState,
    selected: String,
) {
    // The reset is skipped when tab 0 is already showing this same table with no member and no
    // page layer open. For example, with table "A" open, picking "A" again only closes the drawer,
    // while picking "B" resets everything and then opens "B".
    if (tab.intValue != 0 || tableId.value != selected || member.value != null || pageHost.layers.isNotEmpty()) {
        navigateToSection(controller, recordFocusKey, member, tableId, showPlayerEditor, showTableEditor, openPackageSettings, restorePreview, fileFeedback, navigationVisit, historyVisit, tab, 0)
        // This is written after navigateToSection because that call clears tableId.
        tableId.value = selected
    }
    closeDrawer(scope, drawer)
}

internal fun chooseActiveTables(
    controller: ClubController,
    recordFocusKey: MutableState<String?>,
    member: MutableState<Long?>,
    tableId: MutableState<String?>,
    showPlayerEditor: MutableState<Boolean>,
    showTableEditor: MutableState<Boolean>,
    openPackageSettings: MutableState<Boolean>,
    restorePreview: MutableState<ClubRestorePreview?>,
    fileFeedback: MutableState<FileFeedback?>,
    navigationVisit: MutableIntState,
    historyVisit: MutableIntState,
    tab: MutableIntState,
    drawerScope: CoroutineScope,
    drawer: DrawerState,
) {
    navigateToSection(controller, recordFocusKey, member, tableId, showPlayerEditor, showTableEditor, openPackageSettings, restorePreview, fileFeedback, navigationVisit, historyVisit, tab, 3)
    // This is written after navigateToSection, which clears this flag, so section 3 opens on the
    // package settings page.
    openPackageSettings.value = true
    closeDrawer(drawerScope, drawer)
}
