/*
 * Builds the single-TV tablet's root from remembered state holders. Settings are restored from the
 * tablet_cache preferences at first composition and written back whenever any of them changes.
 * Activity launchers are registered for backup export and import, gallery images, camera shots and
 * the camera permission. A discovery effect searches the LAN for a TV with the saved pair code,
 * and setting server starts a second effect that copies the TV's data into state every second. The
 * holders themselves, not their current values, go to TabletRootContent under a dark Material
 * theme with the wine colours and the chosen language provided.
 */
package com.mivivex.tabletqueue

import android.content.Context
import android.graphics.Bitmap
import android.util.Base64
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import java.io.ByteArrayOutputStream
import java.time.LocalDate
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

// Wine and gold, as MainActivity's bar colours.
private val TabletWineColors = TabletColorsScheme(
    burgundy = Color(0xFF742B42), burgundyDark = Color(0xFF4A1A2A), BurgundyLight = Color(0xFF9B3D5A), BurgundyVeryLight = Color(0xFFC98A9E),
    gold = Color(0xFFD4AF37), GoldLight = Color(0xFFE8CF77), goldDark = Color(0xFF8C7322), goldSoft = Color(0xFFE6C768),
    darkSurface = Color(0xFF2A1A20), DarkSurfaceVariant = Color(0xFF35222A), darkSurfaceElevated = Color(0xFF3D2830),
    mediumGray = Color(0xFF8A7F82), lightGray = Color(0xFFCFC6C8), offWhite = Color(0xFFF5F3EF), White = Color.White, Surface = Color(0xFF1E1216),
    successGreen = Color(0xFF4CAF50), errorRed = Color(0xFFE57373), warningOrange = Color(0xFFFFB74D),
    accentMatch = Color(0xFFD4AF37), accentPlayers = Color(0xFF64B5F6), accentTournaments = Color(0xFFBA68C8), accentRecent = Color(0xFF4DB6AC),
    backgroundStart = Color(0xFF3A1421), backgroundMid = Color(0xFF24121A), backgroundEnd = Color(0xFF140A0E), navBarColor = Color(0xFF2A1219),
)

internal val LocalTabletColors = staticCompositionLocalOf { TabletWineColors }
/**
 * The value is not static, so when tabletLanguage changes only the composables that read this
 * local recompose; EN is the fallback outside a provider.
 */
internal val LocalTabletLanguage = compositionLocalOf { TabletLanguage.EN }

/**
 * The single-TV LAN tablet: owns every holder of the root screens, keeps the settings that
 * ClubStore also reads in the tablet_cache preferences, finds the TV by its pair code and polls it
 * while connected.
 */
@Composable
fun TabletApp() {
    val context = LocalContext.current
    val cachePrefs = remember { context.getSharedPreferences("tablet_cache", Context.MODE_PRIVATE) }
    // This scope belongs to the composition, so coroutines launched from it are cancelled when
    // TabletApp leaves, for example when LocalAppSwitch toggles back to the club app.
    val scope = rememberCoroutineScope()
    // This is read once and not refreshed, so the date defaults below keep the day the screen was
    // first composed.
    val today = remember { LocalDate.now() }
    val showAdminPasswordDialog = remember { TabletRootShowAdminPasswordDialogState() }
    val screen = remember { TabletRootScreenState() }
    val status = remember { mutableStateOf("") }
    val adminUnlocked = remember { TabletRootAdminUnlocked() }
    val adminPasswordInput = remember { TabletRootAdminPasswordInput() }
    val isLanConnected = remember { TabletRootIsLanConnectedState() }
    val session = remember { mutableStateOf(SessionState()) }
    val server = remember { mutableStateOf<DiscoveredServer?>(null) }
    val selectedRecentDate = remember { mutableStateOf<String?>(null) }
    val cachedMatches = remember { mutableStateOf(emptyList<RemoteMatchHistory>()) }
    val recentDates = remember { mutableStateOf(emptyList<String>()) }
    val dateMatches = remember { mutableStateOf(emptyList<RemoteMatchHistory>()) }
    val lastError = remember { TabletRootLastErrorState() }
    val pairingCode = remember { mutableStateOf(cachePrefs.getString("pairing_code", "").orEmpty()) }
    // This is a separate holder, so typing into it does not restart discovery; only pairingCode is
    // a key of that effect.
    val pairingCodeInput = remember { mutableStateOf(pairingCode.value) }
    val pairingDiscoveryEnabled = remember { TabletRootPairingDiscoveryEnabledState() }
    val pairingApplyNonce = remember { TabletRootPairingApplyNonceState() }
    val startP1 = remember { TabletRootStartP1State() }
    val startP2 = remember { TabletRootStartP2State() }
    val queue = remember { mutableStateListOf<Long>() }
    val queueCandidate = remember { TabletRootQueueCandidateState() }
    val pendingQueueRemovalIndex = remember { TabletRootPendingQueueRemovalIndexState() }
    val selectedRecentTableSize = remember { mutableStateOf("all") }
    // The stored key is matched against the preset keys, and a missing or unknown value falls back
    // to LAST_30_DAYS.
    val adminPeriod = remember { mutableStateOf(AdminPeriodPreset.entries.firstOrNull { it.key == cachePrefs.getString("admin_period", null) } ?: AdminPeriodPreset.LAST_30_DAYS) }
    // This uses the same matching by raw value, with EN when nothing matches.
    val tabletLanguage = remember { mutableStateOf(TabletLanguage.entries.firstOrNull { it.raw == cachePrefs.getString("tablet_language", null) } ?: TabletLanguage.EN) }
    // The three date fields default to today's ISO text from LocalDate.toString when the
    // preferences have no value.
    val adminSpecificDateText = remember { mutableStateOf(cachePrefs.getString("admin_specific_date", today.toString()).orEmpty()) }
    val adminRangeStartText = remember { mutableStateOf(cachePrefs.getString("admin_range_start", today.toString()).orEmpty()) }
    val adminRangeEndText = remember { mutableStateOf(cachePrefs.getString("admin_range_end", today.toString()).orEmpty()) }
    // This holds a month number, 1 to 12 when it comes from today.monthValue.
    val adminMonth = remember { mutableStateOf(cachePrefs.getInt("admin_month", today.monthValue)) }
    val adminYearText = remember { mutableStateOf(cachePrefs.getString("admin_year", today.year.toString()).orEmpty()) }
    val adminTableSizeFilter = remember { mutableStateOf(cachePrefs.getString("admin_table_size_filter", "all").orEmpty()) }
    // The fees are kept as text, with "100" and "140" as defaults, so whatever the user types is
    // persisted unparsed.
    val adminFee10Text = remember { mutableStateOf(cachePrefs.getString("admin_fee_10", "100").orEmpty()) }
    val adminFee12Text = remember { mutableStateOf(cachePrefs.getString("admin_fee_12", "140").orEmpty()) }
    val playerName = remember { TabletRootPlayerNameState() }
    val playerImageUri = remember { TabletRootPlayerImageUriState() }
    val tournamentName = remember { TabletRootTournamentNameState() }
    val tournamentPlayerCount = remember { TabletRootTournamentPlayerCountState() }
    // One slot per player, empty until assigned.
    val tournamentSlots = remember { mutableStateListOf<Long?>().apply { repeat(tournamentPlayerCount.value) { add(null) } } }
    val tournamentSetsTotal = remember { TabletRootTournamentSetsTotalState() }
    val tournamentCandidate = remember { TabletRootTournamentCandidateState() }
    val selectedTournamentMatchId = remember { TabletRootSelectedTournamentMatchIdState() }
    val editingTournamentId = remember { TabletRootEditingTournamentId() }
    // The poll overwrites this with live.tableSize every second, so a local choice lasts only
    // until the next successful poll.
    val selectedTableSize = remember { mutableStateOf("12ft") }
    val players = remember { mutableStateOf(emptyList<RemotePlayer>()) }
    val tournaments = remember { mutableStateOf(emptyList<RemoteTournament>()) }
    val pendingBackupExportJson = remember { mutableStateOf<String?>(null) }
    val live = remember { mutableStateOf(LiveState()) }
    val sessionMatches = remember { mutableStateOf(emptyList<RemoteMatchHistory>()) }
    val businessDayStartMinutes = remember { mutableStateOf(cachePrefs.getInt("business_day_start_minutes", 360)) }
    val businessDayEndMinutes = remember { mutableStateOf(cachePrefs.getInt("business_day_end_minutes", 359)) }
    val playerImageBase64 = remember { mutableStateOf<String?>(null) }
    val editingPlayerId = remember { mutableStateOf<Long?>(null) }
    val editingPlayerStoredImageUri = remember { mutableStateOf<String?>(null) }
    val pendingPlayerDelete = remember { mutableStateOf<RemotePlayer?>(null) }
    val selectedTournamentId = remember { TabletRootSelectedTournamentIdState() }
    val selectedTournamentDetail = remember { mutableStateOf<RemoteTournamentDetail?>(null) }

    // The export writes pendingBackupExportJson into the document the user creates; the JSON must
    // be set before the launcher is started.
    val backupExportLauncher = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("application/json")) { uri ->
        val json = pendingBackupExportJson.value
        // The write happens only if the user picked a location and JSON is pending, and use closes
        // the stream afterwards.
        if (uri != null && json != null) context.contentResolver.openOutputStream(uri)?.use { it.write(json.toByteArray(Charsets.UTF_8)) }
        // The pending JSON is cleared in every case, including cancel, so a later export needs
        // fresh JSON.
        pendingBackupExportJson.value = null
    }
    // The import needs both a chosen file and a server address; without either, nothing runs and
    // no status is set.
    val backupImportLauncher = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        val url = baseUrl(server)
        if (uri != null && url != null) scope.launch { importBackup(context, uri, url, status, lastError) }
    }
    // If the user cancels, uri is null and the previous image selection is kept.
    val imagePicker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) playerImageUri.value = uri.toString()
    }
    val cameraPreviewLauncher = rememberLauncherForActivityResult(ActivityResultContracts.TakePicturePreview()) { bitmap: Bitmap? ->
        if (bitmap != null) {
            // The preview bitmap is compressed to JPEG at quality 85 in memory.
            val bytes = ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.JPEG, 85, it) }.toByteArray()
            // NO_WRAP keeps the Base64 text on one line, so the whole value forms a single data
            // URL.
            playerImageBase64.value = "data:image/jpeg;base64," + Base64.encodeToString(bytes, Base64.NO_WRAP)
        }
    }
    // A denied permission does nothing; a granted one opens the preview camera, which takes no
    // input.
    val cameraPermissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) cameraPreviewLauncher.launch(null)
    }

    // cachePrefs is remembered, so this effect starts once. snapshotFlow records every state read
    // inside the block, runs it at start and reruns it when any of them changes. Each run builds a
    // new Editor, so every run emits, and apply then writes all keys asynchronously, including the
    // initial values.
    LaunchedEffect(cachePrefs) {
        snapshotFlow {
            cachePrefs.edit()
                .putInt("business_day_start_minutes", businessDayStartMinutes.value)
                .putInt("business_day_end_minutes", businessDayEndMinutes.value)
                .putString("admin_fee_10", adminFee10Text.value)
                .putString("admin_fee_12", adminFee12Text.value)
                .putString("tablet_language", tabletLanguage.value.raw)
                .putString("admin_period", adminPeriod.value.key)
                .putString("admin_specific_date", adminSpecificDateText.value)
                .putString("admin_range_start", adminRangeStartText.value)
                .putString("admin_range_end", adminRangeEndText.value)
                .putInt("admin_month", adminMonth.value)
                .putString("admin_year", adminYearText.value)
                .putString("admin_table_size_filter", adminTableSizeFilter.value)
        }.collect { it.apply() }
    }
    // Listens until a TV with the pair code answers.
    LaunchedEffect(pairingCode.value, pairingApplyNonce.value, pairingDiscoveryEnabled.value) {
        val code = pairingCode.value
        // Any change of code, nonce or the enabled flag cancels the running search and starts a
        // new one; bumping pairingApplyNonce repeats discovery with the same code.
        if (!pairingDiscoveryEnabled.value || code.isBlank()) return@LaunchedEffect
        // The code is handed to LanApi before any search starts.
        LanApi.setPairCode(code)
        var found: DiscoveredServer? = null
        // The search retries with no pause between attempts, passing 3000 as the timeout each
        // time, until discover returns a non-null server.
        while (found == null) found = LanDiscovery.discover(3000, code)
        server.value = found
        isLanConnected.value = true
        status.value = "Connected to ${found.ip}"
    }
    // Keyed on the server, so a new address cancels the old loop and starts polling the new one.
    LaunchedEffect(server.value) {
        val url = server.value?.url ?: return@LaunchedEffect
        while (true) {
            // The fetches run in order, and any exception stops the rest of that round; fields set
            // before the failure keep their new values, while later ones keep the previous
            // round's.
            runCatching {
                val current = LanApi.fetchSession(url)
                session.value = current
                // The queue is replaced only when its contents differ, which avoids a clear and
                // refill, and the recomposition that would trigger, every second.
                if (queue.toList() != current.queueIds) {
                    queue.clear()
                    queue.addAll(current.queueIds)
                }
                live.value = LanApi.fetchLive(url)
                // The local table-size choice follows the TV's live state.
                selectedTableSize.value = live.value.tableSize
                players.value = LanApi.fetchPlayers(url)
                tournaments.value = LanApi.fetchTournaments(url)
                val (start, end) = LanApi.fetchBusinessDayWindow(url)
                businessDayStartMinutes.value = start
                businessDayEndMinutes.value = end
                sessionMatches.value = LanApi.fetchSessionMatches(url)
            }.onSuccess { isLanConnected.value = true }.onFailure { isLanConnected.value = false }
            // The pause comes after the fetches, so one cycle takes one second plus the time the
            // requests take.
            delay(1000)
        }
    }

    MaterialTheme(colorScheme = darkColorScheme()) {
        // Only tabletLanguage.value is read here, so a language change recomposes this provider
        // and the readers of LocalTabletLanguage.
        CompositionLocalProvider(LocalTabletColors provides TabletWineColors, LocalTabletLanguage provides tabletLanguage.value) {
            Box(modifier = Modifier.fillMaxSize()) {
                // The arguments are positional and must follow TabletRootContent's constructor
                // order exactly. A new instance is built on each recomposition and invoked at once
                // with ().
                TabletRootContent(
                    showAdminPasswordDialog, screen, status, adminUnlocked, adminPasswordInput, isLanConnected, session, scope, server,
                    selectedRecentDate, cachedMatches, recentDates, dateMatches, lastError, pairingCodeInput, pairingDiscoveryEnabled,
                    startP1, startP2, queue, queueCandidate, pendingQueueRemovalIndex, selectedRecentTableSize, adminPeriod, tabletLanguage,
                    adminSpecificDateText, adminRangeStartText, adminRangeEndText, adminMonth, adminYearText, adminTableSizeFilter,
                    adminFee10Text, adminFee12Text, playerName, playerImageUri, tournamentSlots, tournamentName, tournamentPlayerCount,
                    tournamentSetsTotal, tournamentCandidate, selectedTournamentMatchId, editingTournamentId, cachePrefs, pairingCode,
                    pairingApplyNonce, selectedTableSize, players, tournaments, backupExportLauncher, pendingBackupExportJson,
                    backupImportLauncher, live, sessionMatches, businessDayStartMinutes, businessDayEndMinutes, playerImageBase64,
                    editingPlayerId, imagePicker, context, cameraPreviewLauncher, cameraPermissionLauncher, editingPlayerStoredImageUri,
                    pendingPlayerDelete, selectedTournamentId, selectedTournamentDetail,
                )()
            }
        }
    }
}
