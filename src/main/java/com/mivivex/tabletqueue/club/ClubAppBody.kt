/*
 * Composable that builds a ClubAppPageContent from every page input it receives and invokes the
 * result at once, so the page is rendered inside the caller's composition.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material3.DrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.activity.compose.ManagedActivityResultLauncher
import android.net.Uri
import com.caltevio.licensing.ProductPackage
import kotlinx.coroutines.CoroutineScope

/**
 * Parameters mix plain values (player, table, currentPackage), read-only State holders and
 * MutableState holders; the plain values are fixed for this call, while the holders let the page
 * read current state and write changes back.
 */
@Composable
internal fun ClubAppBody(
    padding: PaddingValues,
    pageHost: ClubPageHost,
    player: ClubPlayer?,
    controller: ClubController,
    member: MutableState<Long?>,
    table: ClubTable?,
    currentPackage: ProductPackage,
    tableId: MutableState<String?>,
    exportGames: (List<ClubGame>, String) -> Unit,
    openPackageSettings: MutableState<Boolean>,
    navigationVisit: MutableIntState,
    club: State<ClubSnapshot>,
    editor: MutableState<ClubPlayer?>,
    showPlayerEditor: MutableState<Boolean>,
    recordFocusKey: MutableState<String?>,
    showTableEditor: MutableState<Boolean>,
    restorePreview: MutableState<ClubRestorePreview?>,
    fileFeedback: MutableState<FileFeedback?>,
    historyVisit: MutableIntState,
    tab: MutableIntState,
    drawerScope: CoroutineScope,
    drawer: DrawerState,
    states: State<Map<String, TableState>>,
    pending: State<List<PendingCommand>>,
    editingTable: MutableState<ClubTable?>,
    busy: State<Boolean>,
    recoveringClub: State<Boolean>,
    unlocked: State<Boolean>,
    clubWasUnlocked: MutableState<Boolean>,
    backupExport: ManagedActivityResultLauncher<String, Uri?>,
    recoveryExport: MutableState<Boolean>,
    backupRestore: ManagedActivityResultLauncher<Array<String>, Uri?>,
) {
    // Arguments are passed positionally in this function's own parameter order, so any reordering
    // on either side must be mirrored here, and neighbouring arguments of the same type would
    // still compile if swapped; the trailing () calls the value ClubAppPageContent returns.
    ClubAppPageContent(padding, pageHost, player, controller, member, table, currentPackage, tableId, exportGames, openPackageSettings, navigationVisit, club, editor, showPlayerEditor, recordFocusKey, showTableEditor, restorePreview, fileFeedback, historyVisit, tab, drawerScope, drawer, states, pending, editingTable, busy, recoveringClub, unlocked, clubWasUnlocked, backupExport, recoveryExport, backupRestore)()
}
