/*
 * Builds the club screen's root composable. It takes the injected controller or creates one, turns
 * the controller's flows into Compose state, and keeps UI-side state here: tab, selected member
 * and table, editors, file feedback and staged CSV rows. All of this goes to ClubAppContent, whose
 * returned composable is invoked at once. The three file launchers report progress through the
 * shared fileFeedback state and pass the work to controller methods along with callback objects.
 * Pausing, stopping or backing out of tab 3 locks the club, and snackbars appear only while the
 * page host has no layers.
 */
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

/**
 * enforceLicense defaults to true only when no controller is supplied, so passing a controller
 * turns license enforcement off unless the caller sets it explicitly.
 */
@Composable
fun ClubApp(
    controllerOverride: ClubController? = null,
    enforceLicense: Boolean = controllerOverride == null,
) {
    val context = LocalContext.current
    // Keyed on the override, so a new controller is built only when the override changes. A
    // created controller receives the application context rather than the activity.
    val controller = remember(controllerOverride) {
        controllerOverride ?: ClubController(context.applicationContext)
    }
    DisposableEffect(controller) {
        // Only a controller created here is released here.
        onDispose { if (controllerOverride == null) controller.close() }
    }
    val productPackage = controller.licensing.productPackage.collectAsState()
    // The licensing flow's package is used only once entitlements are verified. Until then the
    // controller's packageAccess decides what the UI offers. entitlementsVerified is read as a
    // plain property here, not collected.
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
    // Saveable and only ever set to true in this function, so it records that the club was
    // unlocked at some point during this screen's life, even after a relock or a configuration
    // change.
    val clubWasUnlocked = rememberSaveable { mutableStateOf(false) }
    LaunchedEffect(unlocked.value) {
        if (unlocked.value) clubWasUnlocked.value = true
    }
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    // Locks the club on both ON_PAUSE and ON_STOP. The observer is removed on dispose, so a
    // replaced lifecycle or controller does not keep getting events.
    DisposableEffect(lifecycle, controller) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_PAUSE || event == Lifecycle.Event.ON_STOP) {
                controller.lockClub()
            }
        }
        lifecycle.addObserver(observer)
        onDispose { lifecycle.removeObserver(observer) }
    }
    // These three are plain remember, not saveable, so an in-flight feedback panel, the recovery
    // flag or a restore preview is lost on a configuration change.
    val fileFeedback = remember { mutableStateOf<FileFeedback?>(null) }
    val recoveryExport = remember { mutableStateOf(false) }
    val restorePreview = remember { mutableStateOf<ClubRestorePreview?>(null) }
    // A null Uri means the picker was dismissed. It only sets explanatory feedback and calls
    // nothing on the controller. Otherwise busy feedback is shown first, and the done or error
    // callback replaces it.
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
                busy = true,
            )
            val completed = ClubAppBackupExportDone(recoveryExport, fileFeedback)
            val failedFile = ClubAppBackupExportError(fileFeedback)
            // The flag is read when the file picker returns, so the caller must set it before
            // launching.
            if (recoveryExport.value) controller.exportRecovery(uri, completed, failedFile)
            else controller.export(uri, completed, failedFile)
        }
    }
    // prepareRestore only validates and produces a preview through restorePreview. Nothing is
    // restored at this point, which is why the feedback says the data has not changed.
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
                busy = true,
            )
            controller.prepareRestore(
                uri = uri,
                onReady = ClubAppBackupRestorePreview(restorePreview, fileFeedback),
                onError = ClubAppBackupRestoreError(fileFeedback),
            )
        }
    }
    val csvRows = remember { mutableStateOf<List<ClubGame>?>(null) }
    val csvPreferences = remember { mutableStateOf<ClubPreferences?>(null) }
    // The CSV contract can carry only a filename, so exportGames stages rows and preferences in
    // state before launching, and this callback reads them back.
    val csvExport = rememberLauncherForActivityResult(
        ActivityResultContracts.CreateDocument("text/csv"),
    ) { uri: Uri? ->
        val rows = csvRows.value
        val preferences = csvPreferences.value
        // When a Uri comes back but no rows were staged, no branch runs. Nothing is written and
        // fileFeedback keeps its previous value.
        if (uri == null) {
            fileFeedback.value = FileFeedback(
                "Export canceled",
                "No file destination was selected. No results were changed.",
            )
        } else if (rows != null) {
            fileFeedback.value = FileFeedback("Exporting CSV", "Writing the selected completed results.", busy = true)
            controller.exportHistory(
                uri,
                rows,
                preferences,
                onDone = ClubAppCsvExportDone(fileFeedback),
                onError = ClubAppCsvExportError(fileFeedback),
            )
        }
        // Cleared after every result, including a cancel, so a later launch never exports stale
        // rows.
        csvRows.value = null
        csvPreferences.value = null
    }
    // toList copies the rows so the export uses the list as it was at launch. Preferences are
    // captured at launch time too, not when the file is chosen.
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
    val editor = remember { mutableStateOf<ClubPlayer?>(null) }
    val showPlayerEditor = remember { mutableStateOf(false) }
    val showTableEditor = remember { mutableStateOf(false) }
    val openPackageSettings = rememberSaveable { mutableStateOf(false) }
    val editingTable = remember { mutableStateOf<ClubTable?>(null) }
    // Resolved from the saved ids on every recomposition. If the table or player has been removed
    // from the club, the lookup yields null and that detail view closes.
    val table = club.value.tables.firstOrNull { it.id == tableId.value }
    val player = club.value.players.firstOrNull { it.number == member.value }
    val snackbar = remember { SnackbarHostState() }
    // The catalog is re-read only when the application context or the club language changes.
    val catalog = remember(context.applicationContext, club.value.preferences.language) {
        ClubTextCatalog.read(context.applicationContext, club.value.preferences.language)
    }
    val navigationVisit = rememberSaveable { mutableIntStateOf(0) }
    val navVisit = navigationVisit.intValue
    // Incrementing navigationVisit produces a fresh ClubPageHost, for example 0 to 1, which drops
    // every open layer.
    val host = remember(navVisit) { ClubPageHost() }
    // Re-runs when the message, the language or the presence of layers changes. While a layer is
    // open the visible snackbar is dismissed. Otherwise the sanitized message is shown, with the
    // flag true only for "fr" and "ar". A key change cancels a pending showSnackbar.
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

    // Enabled only while a player, a table or tab 3 is showing. The cases are checked in order:
    // with both player and table set, the first back press clears only the member. Leaving tab 3
    // locks the club and returns to tab 0.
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
            // ClubAppContent returns a composable function, which the trailing () invokes inside
            // the providers.
            ClubAppContent(
                enforceLicense = enforceLicense,
                controller = controller,
                licenseActive = active,
                busy = busy,
                drawer = drawerState,
                club = club,
                states = states,
                pending = pending,
                tableId = tableId,
                drawerScope = coroutineScope,
                pageHost = host,
                tab = tab,
                member = member,
                recordFocusKey = recordFocusKey,
                showPlayerEditor = showPlayerEditor,
                showTableEditor = showTableEditor,
                openPackageSettings = openPackageSettings,
                restorePreview = restorePreview,
                fileFeedback = fileFeedback,
                navigationVisit = navigationVisit,
                historyVisit = historyVisit,
                editingTable = editingTable,
                subscription = subscription,
                recoveringClub = recovering,
                snackbar = snackbar,
                player = player,
                table = table,
                currentPackage = currentPackage,
                exportGames = exportGames,
                editor = editor,
                unlocked = unlocked,
                clubWasUnlocked = clubWasUnlocked,
                backupExport = backupExport,
                recoveryExport = recoveryExport,
                backupRestore = backupRestore,
            )()
        }
    }
    // Composed after the content, so while the drawer is open or opening this handler takes the
    // back press ahead of the earlier one. The press closes the drawer instead of clearing a
    // selection or leaving tab 3.
    if (drawerState.isOpen || drawerState.targetValue == DrawerValue.Open) {
        BackHandler {
            closeDrawer(coroutineScope, drawerState)
        }
    }
}
