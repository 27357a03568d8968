/*
 * Renders the club app's main page area as a composable object. It picks one detail page or tab
 * screen from the selection states, draws any open editors and sheets over it, and puts
 * ClubPageLayers on top. Every input comes through the constructor, and most inputs are shared
 * Compose state that the lambdas here write to; each write causes recomposition, which picks the
 * page again. The private navigate does its own reset of that state and can also open package
 * settings directly.
 */
package com.mivivex.tabletqueue.club

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material.icons.outlined.Description
import androidx.compose.material.icons.outlined.ErrorOutline
import androidx.compose.material3.DrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.key
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.semantics.clearAndSetSemantics
import com.caltevio.licensing.ProductPackage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * player, table and currentPackage are plain values rather than states, so an instance always
 * shows the ones it was built with.
 */
internal class ClubAppPageContent(
    private val padding: PaddingValues,
    private val pageHost: ClubPageHost,
    private val player: ClubPlayer?,
    private val controller: ClubController,
    private val memberState: MutableState<Long?>,
    private val table: ClubTable?,
    private val currentPackage: ProductPackage,
    private val tableIdState: MutableState<String?>,
    private val exportGames: (List<ClubGame>, String) -> Unit,
    private val openPackageSettingsState: MutableState<Boolean>,
    private val navigationVisitState: MutableIntState,
    private val clubState: State<ClubSnapshot>,
    private val editorState: MutableState<ClubPlayer?>,
    private val showPlayerEditorState: MutableState<Boolean>,
    private val recordFocusKeyState: MutableState<String?>,
    private val showTableEditorState: MutableState<Boolean>,
    private val restorePreviewState: MutableState<ClubRestorePreview?>,
    private val fileFeedbackState: MutableState<FileFeedback?>,
    private val historyVisitState: MutableIntState,
    private val tabState: MutableIntState,
    private val drawerScope: CoroutineScope,
    private val drawer: DrawerState,
    private val statesState: State<Map<String, TableState>>,
    private val pendingState: State<List<PendingCommand>>,
    private val editingTableState: MutableState<ClubTable?>,
    private val busyState: State<Boolean>,
    private val recoveringClubState: State<Boolean>,
    private val unlockedState: State<Boolean>,
    private val clubWasUnlockedState: MutableState<Boolean>,
    private val backupExport: ManagedActivityResultLauncher<String, Uri?>,
    private val recoveryExportState: MutableState<Boolean>,
    private val backupRestore: ManagedActivityResultLauncher<Array<String>, Uri?>,
) : @Composable () -> Unit {

    // Leaves the current detail page and any open sheet, then shows the given tab.
    private fun navigate(tab: Int, packageSettings: Boolean = false) {
        // This is a normal launch, so the close starts on a later dispatch, and the state writes
        // below do not wait for it.
        drawerScope.launch { drawer.close() }
        memberState.value = null
        tableIdState.value = null
        recordFocusKeyState.value = null
        showPlayerEditorState.value = false
        showTableEditorState.value = false
        restorePreviewState.value = null
        fileFeedbackState.value = null
        // Passing packageSettings = true opens tab 3 directly on PackageSettingsPage; every other
        // call clears the flag. This reset never calls lockClub.
        openPackageSettingsState.value = packageSettings
        // The history counter moves only when going to tab 2, which renews the inner key around
        // HistoryScreen.
        if (tab == 2) historyVisitState.intValue++
        tabState.intValue = tab
        // A new number changes the key around the page, so Compose throws away the old page's
        // remembered state and builds the next page fresh.
        navigationVisitState.intValue++
    }

    @Composable
    override fun invoke() {
        // The outer box applies the scaffold padding and clips, so the page and the layers drawn
        // over it stay inside that area.
        Box(
            Modifier
                .padding(padding)
                .fillMaxSize()
                .clipToBounds()
            ) {
                Box(
                    Modifier
                        .fillMaxSize()
                        .then(
                            if (pageHost.layers.isNotEmpty()) {
                                // While a page layer is open, the page underneath has its
                                // semantics cleared, so accessibility services reach only the
                                // layer.
                                Modifier.clearAndSetSemantics { }
                            } else {
                                Modifier
                            }
                        )
                ) {
                    // Everything inside this key, including the editors and sheets, is rebuilt
                    // when the visit number changes, so any navigation also drops their remembered
                    // state.
                    key(navigationVisitState.intValue) {
                        when {
                            // The order of the branches sets priority: a player card beats a
                            // selected table, and a table beats the tab screens. For example, with
                            // both a player and a table set, the player card is shown.
                            player != null ->
                                PlayerCardScreen(
                                    player = player,
                                    club = clubState.value,
                                    controller = controller,
                                    onEdit = {
                                        editorState.value = player
                                        showPlayerEditorState.value = true
                                    },
                                    onBack = { memberState.value = null },
                                )

                            // A paused table leads to the upgrade page instead of the table screen.
                            table != null && !controller.tableAllowed(table) ->
                                PackageUpgradePage(
                                    plan = currentPackage,
                                    activeTables = controller.activeTableCount,
                                    reason = PackageUpgradeReason.PAUSED_TABLE,
                                    tableName = table.name,
                                    onDismiss = { tableIdState.value = null },
                                    onManageTables = { navigate(3, packageSettings = true) },
                                )

                            // A table with no entry in the states map gets a default TableState().
                            // hasPending is true when any pending command names this table's id.
                            table != null ->
                                TableScreen(
                                    table = table,
                                    state = statesState.value[table.id] ?: TableState(),
                                    club = clubState.value,
                                    controller = controller,
                                    hasPending = pendingState.value.any { it.tableId == table.id },
                                    onEdit = {
                                        editingTableState.value = table
                                        showTableEditorState.value = true
                                    },
                                    onOpenMember = { memberState.value = it },
                                    onBack = { tableIdState.value = null },
                                )

                            else ->
                                when (tabState.intValue) {
                                    // onAddTable clears editingTableState, so the editor below
                                    // opens in add mode, which is the case the table limit check
                                    // applies to.
                                    0 -> TablesScreen(
                                        club = clubState.value,
                                        states = statesState.value,
                                        pending = pendingState.value,
                                        onOpenTable = { tableIdState.value = it },
                                        onAddTable = {
                                            editingTableState.value = null
                                            showTableEditorState.value = true
                                        },
                                        busy = busyState.value,
                                        recovering = recoveringClubState.value,
                                    )
                                    // A player is opened by writing its number to memberState, and
                                    // onAddPlayer clears editorState, so PlayerEditor receives
                                    // null.
                                    1 -> PlayersScreen(
                                        club = clubState.value,
                                        onOpenPlayer = { memberState.value = it.number },
                                        onAddPlayer = {
                                            editorState.value = null
                                            showPlayerEditorState.value = true
                                        },
                                        openedFromRevenueKey = recordFocusKeyState.value,
                                    )
                                    // An extra key on the history counter gives HistoryScreen
                                    // fresh state each time tab 2 is entered through a path that
                                    // bumps it.
                                    2 -> key(historyVisitState.intValue) {
                                        HistoryScreen(
                                            club = clubState.value,
                                            controller = controller,
                                            onBack = { navigate(0) },
                                            exportGames = exportGames,
                                        )
                                    }
                                    else ->
                                        if (!unlockedState.value) {
                                            // Tab 3, and any tab value above 2, lands here: the
                                            // unlock screen while the club is locked, then package
                                            // settings if that flag is set, otherwise the admin
                                            // screen.
                                            ClubUnlockScreen(
                                                controller = controller,
                                                unlockedBefore = clubWasUnlockedState.value,
                                            )
                                        } else if (openPackageSettingsState.value) {
                                            PackageSettingsPage(
                                                club = clubState.value,
                                                controller = controller,
                                                busy = busyState.value,
                                                onBack = { openPackageSettingsState.value = false },
                                            )
                                        } else {
                                            // Both backup buttons use the same launcher with the
                                            // same suggested file name; they differ only in the
                                            // recoveryExportState value written before launch.
                                            // Restore offers only files of type
                                            // application/octet-stream.
                                            ClubAdminScreen(
                                                club = clubState.value,
                                                controller = controller,
                                                busy = busyState.value,
                                                exportGames = exportGames,
                                                onCreateBackup = {
                                                    recoveryExportState.value = false
                                                    backupExport.launch("club-backup.bin")
                                                },
                                                onRestore = {
                                                    backupRestore.launch(
                                                        arrayOf("application/octet-stream"),
                                                    )
                                                },
                                                onRecoveryExport = {
                                                    recoveryExportState.value = true
                                                    backupExport.launch("club-backup.bin")
                                                },
                                            )
                                        }
                                }
                        }

                        // The editors and sheets come after the page inside the same box, so they
                        // are drawn above it. Each has its own flag, so more than one can show at
                        // once.
                        if (showPlayerEditorState.value) {
                            PlayerEditor(
                                player = editorState.value,
                                busy = busyState.value,
                                c = controller,
                                onDismiss = { showPlayerEditorState.value = false },
                            )
                        }
                        // A null limit means there is no cap on active tables.
                        val tableLimit = currentPackage.tableLimit
                        if (showTableEditorState.value) {
                            // Only adding a table is capped, never editing one. For example, with
                            // a limit of 4 and 4 active tables, pressing add shows the upgrade
                            // page, but editing one of those tables opens the editor.
                            if (
                                editingTableState.value == null && tableLimit != null &&
                                controller.activeTableCount >= tableLimit
                            ) {
                                PackageUpgradePage(
                                    plan = currentPackage,
                                    activeTables = controller.activeTableCount,
                                    reason = PackageUpgradeReason.TABLE_LIMIT,
                                    onDismiss = { showTableEditorState.value = false },
                                    onManageTables = { navigate(3, packageSettings = true) },
                                )
                            } else {
                                // onOpen writes the table selection and closes the editor in the
                                // same step.
                                TableEditor(
                                    table = editingTableState.value,
                                    count = clubState.value.tables.size,
                                    busy = busyState.value,
                                    c = controller,
                                    onDismiss = { showTableEditorState.value = false },
                                    onOpen = { id ->
                                        tableIdState.value = id
                                        showTableEditorState.value = false
                                    },
                                )
                            }
                        }
                        // RestorePreparedAction receives the preview captured here, along with the
                        // states it will clear.
                        restorePreviewState.value?.let { preview ->
                            RestoreBackupSheet(
                                preview = preview,
                                busy = busyState.value,
                                onDismiss = { restorePreviewState.value = null },
                                onConfirm = RestorePreparedAction(controller, preview, restorePreviewState, fileFeedbackState),
                            )
                        }
                        fileFeedbackState.value?.let { fileFeedback ->
                            FeedbackSheet(
                                title = fileFeedback.title,
                                detail = fileFeedback.detail,
                                icon =
                                    when (fileFeedback.tone) {
                                        // Any tone other than SUCCESS and ERROR gets the neutral
                                        // document icon.
                                        NoticeTone.SUCCESS -> Icons.Outlined.CheckCircle
                                        NoticeTone.ERROR -> Icons.Outlined.ErrorOutline
                                        else -> Icons.Outlined.Description
                                    },
                                onDismiss = {
                                    if (fileFeedbackState.value === fileFeedback) {
                                        // The state is cleared only if this sheet's feedback is
                                        // still the current one, compared by identity. If newer
                                        // feedback has replaced it, dismissing the old sheet
                                        // leaves the new one showing.
                                        fileFeedbackState.value = null
                                    }
                                },
                                tone = fileFeedback.tone,
                                busy = fileFeedback.busy,
                            )
                        }
                    }
                }
                // The layers sit outside the keyed box, so a change of navigation key does not
                // rebuild them, and they keep their semantics while the page below loses its own.
                ClubPageLayers(pageHost)
            }
    }
}
