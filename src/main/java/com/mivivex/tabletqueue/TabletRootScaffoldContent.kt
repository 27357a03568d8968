/*
 * Draws the body of the root scaffold: a one-line message strip on top and, under it, the whole
 * set of tablet screens. The class does not keep copies of values. It holds the state holders,
 * activity-result launchers, preferences, context and coroutine scope that its owner created, and
 * passes those same objects on. A write made in any screen is therefore seen by the owner and by
 * this strip. Calling the instance with the scaffold's inner padding is the only entry point. It
 * reads only lastError and status itself and leaves every other holder to TabletRootContent.
 */
package com.mivivex.tabletqueue

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope

/**
 * Scaffold content of the root: the last error, or else the status, above the TabletRootContent
 * screens, which get every holder under its own name.
 */
internal class TabletRootScaffoldContent(
    private val screenPadding: Dp,
    private val isPhone: Boolean,
    private val screen: MutableState<TabletScreen>,
    private val status: MutableState<String>,
    private val adminUnlocked: MutableState<Boolean>,
    private val adminPasswordInput: MutableState<String>,
    private val showAdminPasswordDialog: MutableState<Boolean>,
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
) {
    // Declared as an operator so the owner can call the instance like a composable function, for
    // example content(innerPadding) inside a Scaffold's content lambda. It keeps no state of its
    // own. Every recomposition rebuilds the strip and the screens from the current values of the
    // held states.
    @Composable
    operator fun invoke(innerPadding: PaddingValues) {
        // The inner padding is applied once here, on the column that wraps both the message and
        // the screens. That is why TabletRootContent receives zero padding below; passing
        // innerPadding down as well would indent the screens twice.
        Column(modifier = Modifier.fillMaxSize().padding(innerPadding)) {
            // Reading both .value properties here subscribes this composition to them, so any
            // handler that writes lastError or status redraws the strip. A non-null error wins
            // even over a non-blank status. With lastError = "Backup failed" and status = "Queue
            // updated", only the error is shown.
            val message = lastError.value ?: status.value
            // A blank message leaves out the Text entirely, so no empty 8 dp gap sits above the
            // screens. An error that is non-null but blank also gives a blank message, because the
            // elvis operator falls back to status only on null. In that case nothing is shown.
            if (message.isNotBlank()) {
                // The colour follows which holder supplied the text: errorRed when lastError is
                // non-null, lightGray when the text came from status. Both colours come from
                // LocalTabletColors, so they follow whatever palette the enclosing composition
                // provides.
                Text(
                    message,
                    modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
                    color = if (lastError.value != null) LocalTabletColors.current.errorRed else LocalTabletColors.current.lightGray,
                    textAlign = TextAlign.Center,
                )
            }
            // Every argument is passed by name, so the order here can differ from the
            // constructor's. The holders themselves are passed, not their values, which lets the
            // screens both read and replace them. screenPadding becomes the horizontal pad and
            // isPhone the compact flag. The scope, preferences, context and launchers go through
            // unchanged.
            TabletRootContent(
                padding = PaddingValues(0.dp),
                horizontalPad = screenPadding,
                isCompact = isPhone,
                screenState = screen,
                sessionState = session,
                adminUnlockedState = adminUnlocked,
                isLanConnectedState = isLanConnected,
                adminPeriodState = adminPeriod,
                adminTableSizeFilterState = adminTableSizeFilter,
                tabletLanguageState = tabletLanguage,
                playersState = players,
                tournamentsState = tournaments,
                cachedMatchesState = cachedMatches,
                sessionMatchesState = sessionMatches,
                liveState = live,
                selectedRecentDateState = selectedRecentDate,
                recentDatesState = recentDates,
                dateMatchesState = dateMatches,
                businessDayStartMinutesState = businessDayStartMinutes,
                businessDayEndMinutesState = businessDayEndMinutes,
                pendingQueueRemovalIndexState = pendingQueueRemovalIndex,
                selectedRecentTableSizeState = selectedRecentTableSize,
                queueState = queue,
                queueCandidateState = queueCandidate,
                selectedTableSizeState = selectedTableSize,
                startP1State = startP1,
                startP2State = startP2,
                playerNameState = playerName,
                playerImageUriState = playerImageUri,
                playerImageBase64State = playerImageBase64,
                editingPlayerIdState = editingPlayerId,
                pendingPlayerDeleteState = pendingPlayerDelete,
                tournamentNameState = tournamentName,
                tournamentPlayerCountState = tournamentPlayerCount,
                tournamentSetsTotalState = tournamentSetsTotal,
                tournamentCandidateState = tournamentCandidate,
                tournamentSlotsState = tournamentSlots,
                selectedTournamentIdState = selectedTournamentId,
                selectedTournamentDetailState = selectedTournamentDetail,
                selectedTournamentMatchIdState = selectedTournamentMatchId,
                adminPasswordInputState = adminPasswordInput,
                showAdminPasswordDialogState = showAdminPasswordDialog,
                adminYearTextState = adminYearText,
                adminMonthState = adminMonth,
                adminSpecificDateTextState = adminSpecificDateText,
                adminRangeStartTextState = adminRangeStartText,
                adminRangeEndTextState = adminRangeEndText,
                adminFee10TextState = adminFee10Text,
                adminFee12TextState = adminFee12Text,
                editingTournamentIdState = editingTournamentId,
                statusState = status,
                lastErrorState = lastError,
                serverState = server,
                cachePrefs = cachePrefs,
                pairingCodeInputState = pairingCodeInput,
                pairingCodeState = pairingCode,
                pairingDiscoveryEnabledState = pairingDiscoveryEnabled,
                pairingApplyNonceState = pairingApplyNonce,
                scope = scope,
                backupExportLauncher = backupExportLauncher,
                pendingBackupExportJsonState = pendingBackupExportJson,
                backupImportLauncher = backupImportLauncher,
                imagePicker = imagePicker,
                cameraPreviewLauncher = cameraPreviewLauncher,
                cameraPermissionLauncher = cameraPermissionLauncher,
                context = context,
                editingPlayerStoredImageUriState = editingPlayerStoredImageUri,
            )
        }
    }
}
