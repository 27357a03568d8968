package com.mivivex.tabletqueue.club

import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.caltevio.licensing.LocalProductPackage
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.launch

@Composable
fun ClubApp(
    controllerOverride: ClubController? = null,
    enforceLicense: Boolean = controllerOverride == null,
) {
    val context = LocalContext.current
    // Keyed on the override so a different injected controller replaces the old one. The
    // application context keeps a self-created controller from holding the Activity.
    val controller = remember(controllerOverride) {
        controllerOverride ?: ClubController(context.applicationContext)
    }
    // The keys match the remember above, so a controller swapped out by a new override is closed
    // on the way out.
    DisposableEffect(controller) {
        // Only a controller created here is released here.
        onDispose { if (controllerOverride == null) controller.close() }
    }
    val productPackage = controller.licensing.productPackage.collectAsState()
    // The collected package is used only once the gate reports verified entitlements. Until then
    // the controller's own package access applies.
    val currentPackage = if (controller.licensing.gate.entitlementsVerified) productPackage.value else controller.packageAccess
    val active = controller.licensing.active.collectAsState()
    val recovering = controller.licensing.recovering.collectAsState()
    val subscription = controller.licensing.subscription.collectAsState()
    val club = controller.club.collectAsState()
    val now = controller.now.collectAsState()
    val states = controller.states.collectAsState()
    val busy = controller.busy.collectAsState()
    val message = controller.message.collectAsState()
    val failed = controller.lastActionFailed.collectAsState()
    val pending = controller.pending.collectAsState()
    val unlocked = controller.clubUnlocked.collectAsState()
    // Saveable and never reset here, so it stays true after the club locks again and survives
    // recreation.
    val clubWasUnlocked = rememberSaveable { mutableStateOf(false) }
    LaunchedEffect(unlocked.value) {
        if (unlocked.value) clubWasUnlocked.value = true
    }
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    // The club locks whenever the screen pauses or stops, so returning to the app always needs a
    // fresh unlock.
    DisposableEffect(lifecycle, controller) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_PAUSE || event == Lifecycle.Event.ON_STOP) {
                controller.lockClub()
            }
        }
        lifecycle.addObserver(observer)
        onDispose { lifecycle.removeObserver(observer) }
    }
    // Held with remember, not rememberSaveable, so feedback, the recovery flag and a pending
    // restore preview are lost on recreation.
    val fileFeedback = remember { mutableStateOf<FileFeedback?>(null) }
    val recoveryExport = remember { mutableStateOf(false) }
    val restorePreview = remember { mutableStateOf<ClubRestorePreview?>(null) }
    val backupExport = rememberLauncherForActivityResult(
        ActivityResultContracts.CreateDocument("application/json"),
    ) { uri: Uri? ->
        if (uri == null) {
            fileFeedback.value = FileFeedback(
                "Backup not saved",
                "No file destination was selected. Your club data has not changed.",
            )
        } else {
            fileFeedback.value = FileFeedback(
                "Preparing club backup",
                "Collecting synchronized club data and writing the selected file.",
                inProgress = true,
            )
            val completed = {
                recoveryExport.value = false
                fileFeedback.value = null
            }
            val failedFile: (String) -> Unit = { detail ->
                fileFeedback.value = FileFeedback("Export not saved", detail)
            }
            // The flag is read when the file picker returns, so the caller must set it before
            // launching. Only success clears it.
            if (recoveryExport.value) controller.exportRecovery(uri, completed, failedFile)
            else controller.export(uri, completed, failedFile)
        }
    }
    val backupRestore = rememberLauncherForActivityResult(
        ActivityResultContracts.OpenDocument(),
    ) { uri: Uri? ->
        if (uri == null) {
            fileFeedback.value = FileFeedback(
                "Restore canceled",
                "No backup file was selected. Your controller data has not changed.",
            )
        } else {
            fileFeedback.value = FileFeedback(
                "Validating backup",
                "Checking the selected backup before showing its contents.",
                inProgress = true,
            )
            controller.prepareRestore(
                uri = uri,
                onComplete = { preview ->
                    restorePreview.value = preview
                    fileFeedback.value = null
                },
                onError = { detail -> fileFeedback.value = FileFeedback("Restore not started", detail) },
            )
        }
    }
    val csvRows = remember { mutableStateOf<List<ClubGame>?>(null) }
    val csvPreferences = remember { mutableStateOf<ClubPreferences?>(null) }
    // The picker returns only a Uri, so the rows and preferences are stashed before launch and
    // read back here.
    val csvExport = rememberLauncherForActivityResult(
        ActivityResultContracts.CreateDocument("text/csv"),
    ) { uri: Uri? ->
        val rows = csvRows.value
        val preferences = csvPreferences.value
        if (uri == null) {
            fileFeedback.value = FileFeedback(
                "Export canceled",
                "No file destination was selected. No results were changed.",
            )
        } else if (rows != null) {
            fileFeedback.value = FileFeedback("Exporting CSV", "Writing the selected completed results.", inProgress = true)
            controller.exportHistory(
                uri,
                rows,
                preferences,
                onComplete = { fileFeedback.value = null },
                onError = { detail -> fileFeedback.value = FileFeedback("CSV export not saved", detail) },
            )
        }
        // Cleared after every result, including cancel, so stale rows never reach a later export.
        csvRows.value = null
        csvPreferences.value = null
    }
    val exportGames: (List<ClubGame>, String) -> Unit = { rows, filename ->
        csvRows.value = rows.toList()
        csvPreferences.value = club.value.preferences
        csvExport.launch(filename)
    }
    val tab = rememberSaveable { mutableIntStateOf(0) }
    val recordFocusKey = rememberSaveable { mutableStateOf<String?>(null) }
    val historyVisit = rememberSaveable { mutableIntStateOf(0) }
    val member = rememberSaveable { mutableStateOf<Long?>(null) }
    val tableId = rememberSaveable { mutableStateOf<String?>(null) }
    // Editor state is not saveable, so an open player or table editor closes on recreation.
    val editor = remember { mutableStateOf<ClubPlayer?>(null) }
    val showPlayerEditor = remember { mutableStateOf(false) }
    val showTableEditor = remember { mutableStateOf(false) }
    val openPackageSettings = rememberSaveable { mutableStateOf(false) }
    val editingTable = remember { mutableStateOf<ClubTable?>(null) }
    // Resolved from current club data on every composition. A deleted table or member yields null,
    // which closes its detail view and drops it from the back handling below.
    val table = club.value.tables.firstOrNull { it.id == tableId.value }
    val player = club.value.players.firstOrNull { it.number == member.value }
    val snackbar = remember { SnackbarHostState() }
    // Reloaded only when the application context or the language changes.
    val catalog = remember(context.applicationContext, club.value.preferences.language) {
        ClubTextCatalog.read(context.applicationContext, club.value.preferences.language)
    }
    val navigationVisit = rememberSaveable { mutableIntStateOf(0) }
    val navVisit = navigationVisit.intValue
    // Each navigation bumps navVisit and builds a fresh host, discarding any layers stacked on the
    // previous page.
    val host = remember(navVisit) { ClubPageHost() }
    // While a layer is open, any visible snackbar is dismissed. When the last layer closes, the
    // key changes, the effect reruns, and the current message is shown again.
    LaunchedEffect(message.value, club.value.preferences.language, host.layers.isNotEmpty()) {
        if (host.layers.isNotEmpty()) {
            snackbar.currentSnackbarData?.dismiss()
        } else {
            message.value?.let {
                snackbar.showSnackbar(
                    catalog.text(
                        safeUiMessage(it),
                        club.value.preferences.language in listOf("fr", "ar"),
                    ),
                )
            }
        }
    }
    val drawerState = rememberDrawerState(DrawerValue.Closed)
    val coroutineScope = rememberCoroutineScope()

    fun closeDrawer() {
        // UNDISPATCHED starts the animation in the caller's frame, before any state changes that
        // follow in the same handler.
        coroutineScope.launch(start = CoroutineStart.UNDISPATCHED) { drawerState.close() }
    }

    fun showTables() {
        coroutineScope.launch(start = CoroutineStart.UNDISPATCHED) { drawerState.open() }
    }

    // Leaving for another section drops open editors and selections; only the package section keeps the club unlocked.
    fun navigateToSection(nextTab: Int) {
        recordFocusKey.value = null
        member.value = null
        tableId.value = null
        showPlayerEditor.value = false
        showTableEditor.value = false
        openPackageSettings.value = false
        restorePreview.value = null
        fileFeedback.value = null
        // A new visit number forces a new page host, see above.
        navigationVisit.intValue += 1
        if (nextTab != 3) {
            controller.lockClub()
        }
        if (nextTab == 2) historyVisit.intValue += 1
        tab.intValue = nextTab
    }

    fun navigate(nextTab: Int) {
        // Tab 0 opens the drawer rather than switching pages; tables are then picked from the
        // drawer.
        if (nextTab == 0) {
            showTables()
        } else {
            closeDrawer()
            navigateToSection(nextTab)
        }
    }

    fun selectTable(selectedTableId: String) {
        // Re-selecting the table already open, with no member or layer showing, skips the reset
        // and only closes the drawer, so the page keeps its state.
        if (tab.intValue != 0 || tableId.value != selectedTableId || member.value != null || host.layers.isNotEmpty()) {
            navigateToSection(0)
            tableId.value = selectedTableId
        }
        closeDrawer()
    }

    fun chooseActiveTables() {
        navigateToSection(3)
        // Set after navigateToSection, which always clears this flag.
        openPackageSettings.value = true
        closeDrawer()
    }

    // Priority is member, then table, then leaving tab 3. Other tabs fall through to the system
    // default.
    BackHandler(player != null || table != null || tab.intValue == 3) {
        when {
            player != null -> member.value = null
            table != null -> tableId.value = null
            else -> { controller.lockClub(); tab.intValue = 0 }
        }
    }
    MiviVexTheme(club.value.preferences.language) {
        CompositionLocalProvider(
            LocalProductPackage provides currentPackage,
            LocalClubLanguage provides club.value.preferences.language,
            LocalClubCurrency provides club.value.preferences.currencyCode,
            LocalLayoutDirection provides if (club.value.preferences.language == "ar") {
                LayoutDirection.Rtl
            } else {
                LayoutDirection.Ltr
            },
            LocalClubNow provides now.value,
            LocalFormMessage provides message.value,
            LocalMessageTone provides if (failed.value) NoticeTone.ERROR else NoticeTone.SUCCESS,
            LocalClubFrench provides (club.value.preferences.language == "fr"),
        ) {
            ClubShell(
                currentPackage = currentPackage,
                enforceLicense = enforceLicense,
                licenseActive = active.value,
                subscription = subscription.value,
                recovering = recovering.value,
                club = club.value,
                states = states.value,
                busy = busy.value,
                pending = pending.value,
                snackbarHostState = snackbar,
                drawerState = drawerState,
                pageHost = host,
                tab = tab.intValue,
                tableId = tableId.value,
                table = table,
                member = member.value,
                player = player,
                editor = editor.value,
                showPlayerEditor = showPlayerEditor.value,
                editingTable = editingTable.value,
                showTableEditor = showTableEditor.value,
                recovery = recoveryExport.value,
                restorePreview = restorePreview.value,
                feedback = fileFeedback.value,
                clubUnlocked = unlocked.value,
                clubWasUnlocked = clubWasUnlocked.value,
                onUnlockClub = controller::unlockClub,
                onEndVenueSession = controller::endVenueSession,
                recordFocusKey = recordFocusKey.value,
                historyVisit = historyVisit.intValue,
                onRetryCommand = controller::retryCommand,
                onRequestCancelCommand = controller::requestCancelCommand,
                onNavigate = { nextTab -> navigate(nextTab) },
                onOpenTables = {
                    navigateToSection(0)
                    showTableEditor.value = true
                },
                onChooseActiveTables = { chooseActiveTables() },
                onOpenMenu = { showTables() },
                onDismissTableEditor = {
                    editingTable.value = null
                    showTableEditor.value = false
                },
                onDeleteTable = { selected ->
                    controller.deleteTable(selected) {
                        // The table editor closes only from the controller's completion callback,
                        // not right after the call.
                        editingTable.value = null
                        showTableEditor.value = false
                    }
                },
                onSelect = { selectTable(it) },
                onClose = { tableId.value = null },
                onAction = controller::action,
                onAssign = controller::assign,
                onMoveQueuedMember = controller::moveQueued,
                onRemoveQueuedMember = controller::removeQueued,
                onPartialFrame = controller::recordPartial,
                onTransfer = controller::transfer,
                onCancelPayouts = controller::cancelPayouts,
                onEarlyEnd = controller::earlyEnd,
                onOpenMember = { member.value = it },
                onCloseMember = { member.value = null },
                onSearchMembers = controller::members,
                onAddMember = {
                    editor.value = null
                    showPlayerEditor.value = true
                },
                onEditMember = {
                    editor.value = it
                    showPlayerEditor.value = true
                },
                onOpenRecord = { key, nextTab ->
                    recordFocusKey.value = key
                    member.value = null
                    tableId.value = null
                    showPlayerEditor.value = false
                    showTableEditor.value = false
                    restorePreview.value = null
                    fileFeedback.value = null
                    navigationVisit.intValue += 1
                    controller.lockClub()
                    tab.intValue = nextTab
                },
                onDismissPlayerEditor = {
                    editor.value = null
                    showPlayerEditor.value = false
                },
                onSaveMember = { number, name ->
                    controller.saveMember(number, name) {
                        // The player editor is cleared from the save callback rather than
                        // immediately.
                        editor.value = null
                        showPlayerEditor.value = false
                    }
                },
                onArchiveMember = { number ->
                    controller.archiveMember(number) {
                        // Same pattern as save: the archive callback closes the editor.
                        editor.value = null
                        showPlayerEditor.value = false
                    }
                },
                onRestoreMember = controller::restoreMember,
                onViewArchivedMembers = controller::showArchivedMembers,
                onViewMemberStatistics = controller::showMemberStatistics,
                onEditTable = { selected ->
                    editingTable.value = selected
                    showTableEditor.value = true
                },
                onAddTable = {
                    editingTable.value = null
                    showTableEditor.value = true
                },
                onDismissTable = {
                    editingTable.value = null
                    showTableEditor.value = false
                },
                onSaveTable = { number, brand, model, defaultTimerMinutes, gameMode, hourlyRate ->
                    controller.saveTable(
                        number.toIntOrNull() ?: 0,
                        brand,
                        model,
                        defaultTimerMinutes,
                        gameMode,
                        hourlyRate,
                    ) {
                        // The table editor is dismissed only when the controller reports the save
                        // done.
                        editingTable.value = null
                        showTableEditor.value = false
                    }
                },
                onGames = controller::games,
                onExportGames = exportGames,
                onReport = controller::report,
                onGlobalPlayers = controller::players,
                onSettings = controller::settings,
                onChooseBackup = {
                    recoveryExport.value = false
                    backupRestore.launch(arrayOf("*/*"))
                },
                onExport = {
                    recoveryExport.value = false
                    fileFeedback.value = null
                    backupExport.launch("${controller.suggestedBackupName()}.snooker")
                },
                onExportRecovery = {
                    recoveryExport.value = true
                    fileFeedback.value = null
                    backupExport.launch("${controller.suggestedRecoveryName()}.snooker")
                },
                onWipeRecovery = { onComplete ->
                    controller.wipeRecoveryExportData(onComplete) { detail ->
                        fileFeedback.value = FileFeedback("Deletion not confirmed", detail)
                    }
                },
                subscriptionDetailsVisit = openPackageSettings.value,
                manageRacks = controller.racks,
                onSaveRack = controller::saveRack,
                onDeleteRack = { rack, onComplete -> controller.deleteRack(rack, onComplete) },
                onBackupCleanup = { onComplete -> controller.backupCleanup { onComplete(it) } },
                onEditTableBaseRate = { selected, minor, onComplete ->
                    controller.editTableBaseRate(selected, minor, onComplete = onComplete)
                },
                onEditTimerGrace = { seconds, onComplete ->
                    controller.editTimerGrace(seconds, onComplete = onComplete)
                },
                onConfirmRestore = {
                    fileFeedback.value = FileFeedback(
                        "Restoring backup",
                        "Applying the verified backup and saving the previous data as a local safety copy.",
                        inProgress = true,
                    )
                    controller.confirmRestore(
                        onComplete = {
                            restorePreview.value = null
                            fileFeedback.value = FileFeedback(
                                "Backup restored",
                                "The checked club data has been applied on this controller.",
                            )
                        },
                        onError = { detail -> fileFeedback.value = FileFeedback("Restore not applied", detail) },
                    )
                },
                onCancelRestore = {
                    restorePreview.value = null
                    fileFeedback.value = FileFeedback(
                        "Restore canceled",
                        "The selected backup was proven locally, but no changes were made to this controller.",
                    )
                },
                onDismissFeedback = { fileFeedback.value = null },
                language = club.value.preferences.language,
                onLanguage = controller::language,
                onCurrency = controller::currency,
            )
        }
    }
    // Declared after the handler above, so it takes precedence while enabled. Checking targetValue
    // also covers a drawer still animating open.
    if (drawerState.isOpen || drawerState.targetValue == DrawerValue.Open) {
        BackHandler {
            closeDrawer()
        }
    }
}
