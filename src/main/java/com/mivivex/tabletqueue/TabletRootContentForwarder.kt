/*
 * Wraps the tablet's root UI in a full-size BoxWithConstraints and forwards a large bundle of
 * shared state to TabletRootBoxContent. The class is itself a composable function value: it is
 * built with every state holder, launcher and service the screen needs, and invoking it composes
 * the box and then calls the inner content with the box's scope. No field is read or changed here,
 * so the owner of these state objects and TabletRootBoxContent work on the very same instances.
 * Adding a new piece of shared state means adding it to the constructor, to the forwarded argument
 * list and to the matching parameter of TabletRootBoxContent.
 */
package com.mivivex.tabletqueue

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import kotlinx.coroutines.CoroutineScope

internal class TabletRootContent(
    private val showAdminPasswordDialog: MutableState<Boolean>,
    private val screen: MutableState<TabletScreen>,
    private val status: MutableState<String>,
    private val adminUnlocked: MutableState<Boolean>,
    private val adminPasswordInput: MutableState<String>,
    private val isLanConnected: MutableState<Boolean>,
    private val session: MutableState<SessionState>,
    private val scope: CoroutineScope,
    private val server: MutableState<DiscoveredServer?>,
    private val selectedRecentDate: MutableState<String?>,
    private val cachedMatches: MutableState<List<RemoteMatchHistory>>,
    private val recentDates: MutableState<List<String>>,
    private val dateMatches: MutableState<List<RemoteMatchHistory>>,
    private val lastError: MutableState<String?>,
    private val pairingCodeInput: MutableState<String>,
    private val pairingDiscoveryEnabled: MutableState<Boolean>,
    private val startP1: MutableState<Long?>,
    private val startP2: MutableState<Long?>,
    private val queue: SnapshotStateList<Long>,
    private val queueCandidate: MutableState<Long?>,
    private val pendingQueueRemovalIndex: MutableState<Int?>,
    private val selectedRecentTableSize: MutableState<String>,
    private val adminPeriod: MutableState<AdminPeriodPreset>,
    private val tabletLanguage: MutableState<TabletLanguage>,
    private val adminSpecificDateText: MutableState<String>,
    private val adminRangeStartText: MutableState<String>,
    private val adminRangeEndText: MutableState<String>,
    private val adminMonth: MutableState<Int>,
    private val adminYearText: MutableState<String>,
    private val adminTableSizeFilter: MutableState<String>,
    private val adminFee10Text: MutableState<String>,
    private val adminFee12Text: MutableState<String>,
    private val playerName: MutableState<String>,
    private val playerImageUri: MutableState<String>,
    private val tournamentSlots: SnapshotStateList<Long?>,
    private val tournamentName: MutableState<String>,
    private val tournamentPlayerCount: MutableState<Int>,
    private val tournamentSetsTotal: MutableState<Int>,
    private val tournamentCandidate: MutableState<Long?>,
    private val selectedTournamentMatchId: MutableState<Long?>,
    private val editingTournamentId: MutableState<Long?>,
    private val cachePrefs: SharedPreferences,
    private val pairingCode: MutableState<String>,
    private val pairingApplyNonce: MutableState<Int>,
    private val selectedTableSize: MutableState<String>,
    private val players: MutableState<List<RemotePlayer>>,
    private val tournaments: MutableState<List<RemoteTournament>>,
    private val backupExportLauncher: ManagedActivityResultLauncher<String, Uri?>,
    private val pendingBackupExportJson: MutableState<String?>,
    private val backupImportLauncher: ManagedActivityResultLauncher<Array<String>, Uri?>,
    private val live: MutableState<LiveState>,
    private val sessionMatches: MutableState<List<RemoteMatchHistory>>,
    private val businessDayStartMinutes: MutableState<Int>,
    private val businessDayEndMinutes: MutableState<Int>,
    private val playerImageBase64: MutableState<String?>,
    private val editingPlayerId: MutableState<Long?>,
    private val imagePicker: ManagedActivityResultLauncher<String, Uri?>,
    private val context: Context,
    private val cameraPreviewLauncher: ManagedActivityResultLauncher<Void?, Bitmap?>,
    private val cameraPermissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    private val editingPlayerStoredImageUri: MutableState<String?>,
    private val pendingPlayerDelete: MutableState<RemotePlayer?>,
    private val selectedTournamentId: MutableState<Long?>,
    private val selectedTournamentDetail: MutableState<RemoteTournamentDetail?>,
) : @Composable () -> Unit {
    // The @Composable annotation must match the composable function type being overridden. Without
    // it the override would not be composable and could not call BoxWithConstraints.
    @Composable
    override fun invoke() {
        // fillMaxSize makes the box take all the space its parent offers. The content lambda runs
        // inside BoxWithConstraintsScope, which exposes the measured constraints, such as maxWidth
        // and maxHeight.
        BoxWithConstraints(modifier = Modifier.fillMaxSize()) {
            // A new TabletRootBoxContent is built on each run of this block and is invoked at once
            // with this, the BoxWithConstraintsScope, so it composes as a child of the box and has
            // access to its constraints. Each argument is the field of the same name passed
            // unchanged, in the same order as the constructor. Because the arguments are named, a
            // renamed or missing parameter fails to compile rather than being silently mismatched.
            TabletRootBoxContent(
                showAdminPasswordDialog = showAdminPasswordDialog,
                screen = screen,
                status = status,
                adminUnlocked = adminUnlocked,
                adminPasswordInput = adminPasswordInput,
                isLanConnected = isLanConnected,
                session = session,
                scope = scope,
                server = server,
                selectedRecentDate = selectedRecentDate,
                cachedMatches = cachedMatches,
                recentDates = recentDates,
                dateMatches = dateMatches,
                lastError = lastError,
                pairingCodeInput = pairingCodeInput,
                pairingDiscoveryEnabled = pairingDiscoveryEnabled,
                startP1 = startP1,
                startP2 = startP2,
                queue = queue,
                queueCandidate = queueCandidate,
                pendingQueueRemovalIndex = pendingQueueRemovalIndex,
                selectedRecentTableSize = selectedRecentTableSize,
                adminPeriod = adminPeriod,
                tabletLanguage = tabletLanguage,
                adminSpecificDateText = adminSpecificDateText,
                adminRangeStartText = adminRangeStartText,
                adminRangeEndText = adminRangeEndText,
                adminMonth = adminMonth,
                adminYearText = adminYearText,
                adminTableSizeFilter = adminTableSizeFilter,
                adminFee10Text = adminFee10Text,
                adminFee12Text = adminFee12Text,
                playerName = playerName,
                playerImageUri = playerImageUri,
                tournamentSlots = tournamentSlots,
                tournamentName = tournamentName,
                tournamentPlayerCount = tournamentPlayerCount,
                tournamentSetsTotal = tournamentSetsTotal,
                tournamentCandidate = tournamentCandidate,
                selectedTournamentMatchId = selectedTournamentMatchId,
                editingTournamentId = editingTournamentId,
                cachePrefs = cachePrefs,
                pairingCode = pairingCode,
                pairingApplyNonce = pairingApplyNonce,
                selectedTableSize = selectedTableSize,
                players = players,
                tournaments = tournaments,
                backupExportLauncher = backupExportLauncher,
                pendingBackupExportJson = pendingBackupExportJson,
                backupImportLauncher = backupImportLauncher,
                live = live,
                sessionMatches = sessionMatches,
                businessDayStartMinutes = businessDayStartMinutes,
                businessDayEndMinutes = businessDayEndMinutes,
                playerImageBase64 = playerImageBase64,
                editingPlayerId = editingPlayerId,
                imagePicker = imagePicker,
                context = context,
                cameraPreviewLauncher = cameraPreviewLauncher,
                cameraPermissionLauncher = cameraPermissionLauncher,
                editingPlayerStoredImageUri = editingPlayerStoredImageUri,
                pendingPlayerDelete = pendingPlayerDelete,
                selectedTournamentId = selectedTournamentId,
                selectedTournamentDetail = selectedTournamentDetail,
            )(this)
        }
    }
}
