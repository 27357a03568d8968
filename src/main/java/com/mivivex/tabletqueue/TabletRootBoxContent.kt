/*
 * Renders the tablet app's root screen inside a BoxWithConstraints. It picks phone, tablet or wide
 * padding from the available width and height, paints a gradient background, and passes almost
 * every piece of shared state to TabletRootScaffoldContent inside a transparent Scaffold. The
 * class owns no state of its own: it reads and forwards the MutableState, SnapshotStateList and
 * launcher references it was built with. Over the scaffold it shows up to three confirmation
 * dialogs, driven by showAdminPasswordDialog, pendingPlayerDelete and pendingQueueRemovalIndex,
 * and pins a round LAN status badge to the top-start corner.
 */
package com.mivivex.tabletqueue

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope

/**
 * The constructor stores references to the caller's state holders rather than copies. Any write a
 * child makes through them is seen by the caller and recomposes every reader.
 */
internal class TabletRootBoxContent(private val showAdminPasswordDialog: MutableState<Boolean>, private val screen: MutableState<TabletScreen>, private val status: MutableState<String>, private val adminUnlocked: MutableState<Boolean>, private val adminPasswordInput: MutableState<String>, private val isLanConnected: MutableState<Boolean>, private val session: MutableState<SessionState>, private val scope: CoroutineScope, private val server: MutableState<DiscoveredServer?>, private val selectedRecentDate: MutableState<String?>, private val cachedMatches: MutableState<List<RemoteMatchHistory>>, private val recentDates: MutableState<List<String>>, private val dateMatches: MutableState<List<RemoteMatchHistory>>, private val lastError: MutableState<String?>, private val pairingCodeInput: MutableState<String>, private val pairingDiscoveryEnabled: MutableState<Boolean>, private val startP1: MutableState<Long?>, private val startP2: MutableState<Long?>, private val queue: SnapshotStateList<Long>, private val queueCandidate: MutableState<Long?>, private val pendingQueueRemovalIndex: MutableState<Int?>, private val selectedRecentTableSize: MutableState<String>, private val adminPeriod: MutableState<AdminPeriodPreset>, private val tabletLanguage: MutableState<TabletLanguage>, private val adminSpecificDateText: MutableState<String>, private val adminRangeStartText: MutableState<String>, private val adminRangeEndText: MutableState<String>, private val adminMonth: MutableState<Int>, private val adminYearText: MutableState<String>, private val adminTableSizeFilter: MutableState<String>, private val adminFee10Text: MutableState<String>, private val adminFee12Text: MutableState<String>, private val playerName: MutableState<String>, private val playerImageUri: MutableState<String>, private val tournamentSlots: SnapshotStateList<Long?>, private val tournamentName: MutableState<String>, private val tournamentPlayerCount: MutableState<Int>, private val tournamentSetsTotal: MutableState<Int>, private val tournamentCandidate: MutableState<Long?>, private val selectedTournamentMatchId: MutableState<Long?>, private val editingTournamentId: MutableState<Long?>, private val cachePrefs: SharedPreferences, private val pairingCode: MutableState<String>, private val pairingApplyNonce: MutableState<Int>, private val selectedTableSize: MutableState<String>, private val players: MutableState<List<RemotePlayer>>, private val tournaments: MutableState<List<RemoteTournament>>, private val backupExportLauncher: ManagedActivityResultLauncher<String, Uri?>, private val pendingBackupExportJson: MutableState<String?>, private val backupImportLauncher: ManagedActivityResultLauncher<Array<String>, Uri?>, private val live: MutableState<LiveState>, private val sessionMatches: MutableState<List<RemoteMatchHistory>>, private val businessDayStartMinutes: MutableState<Int>, private val businessDayEndMinutes: MutableState<Int>, private val playerImageBase64: MutableState<String?>, private val editingPlayerId: MutableState<Long?>, private val imagePicker: ManagedActivityResultLauncher<String, Uri?>, private val context: Context, private val cameraPreviewLauncher: ManagedActivityResultLauncher<Void?, Bitmap?>, private val cameraPermissionLauncher: ManagedActivityResultLauncher<String, Boolean>, private val editingPlayerStoredImageUri: MutableState<String?>, private val pendingPlayerDelete: MutableState<RemotePlayer?>, private val selectedTournamentId: MutableState<Long?>, private val selectedTournamentDetail: MutableState<RemoteTournamentDetail?>) {
    @Composable
    operator fun invoke(box: BoxWithConstraintsScope) {
        val maxWidth = box.maxWidth
        val maxHeight = box.maxHeight
        // The comparison is strict, so a square area counts as landscape.
        val isPortrait = maxHeight > maxWidth
        // Phone layout below 600dp, or in portrait below 1100dp
        val isPhone = maxWidth < 600.dp || isPortrait && maxWidth < 1100.dp
        // A landscape 800dp width is tablet and gets 18dp padding. A 700dp portrait width is a
        // phone, so isTablet is false and padding is 12dp. A landscape 1000dp width is neither and
        // gets 24dp.
        val isTablet = maxWidth in 600.dp..959.dp && !isPhone
        val screenPadding = if (isPhone) 12.dp else if (isTablet) 18.dp else 24.dp
        val colors = LocalTabletColors.current
        // Children of the constraints box stack in declaration order. This gradient is drawn
        // first, so it sits behind the Scaffold, whose transparent container color lets it show
        // through.
        Box(modifier = Modifier.fillMaxSize().background(brush = Brush.linearGradient(listOf(colors.backgroundStart, colors.backgroundMid, colors.backgroundEnd))))
        // A new TabletRootScaffoldContent is built each time this lambda runs, then invoked with
        // the Scaffold's inner padding.
        Scaffold(containerColor = Color.Transparent, content = { innerPadding -> TabletRootScaffoldContent(screenPadding, isPhone, screen, status, adminUnlocked, adminPasswordInput, showAdminPasswordDialog, isLanConnected, session, scope, server, selectedRecentDate, cachedMatches, recentDates, dateMatches, lastError, pairingCodeInput, pairingDiscoveryEnabled, startP1, startP2, queue, queueCandidate, pendingQueueRemovalIndex, selectedRecentTableSize, adminPeriod, tabletLanguage, adminSpecificDateText, adminRangeStartText, adminRangeEndText, adminMonth, adminYearText, adminTableSizeFilter, adminFee10Text, adminFee12Text, playerName, playerImageUri, tournamentSlots, tournamentName, tournamentPlayerCount, tournamentSetsTotal, tournamentCandidate, selectedTournamentMatchId, editingTournamentId, cachePrefs, pairingCode, pairingApplyNonce, selectedTableSize, players, tournaments, backupExportLauncher, pendingBackupExportJson, backupImportLauncher, live, sessionMatches, businessDayStartMinutes, businessDayEndMinutes, playerImageBase64, editingPlayerId, imagePicker, context, cameraPreviewLauncher, cameraPermissionLauncher, editingPlayerStoredImageUri, pendingPlayerDelete, selectedTournamentId, selectedTournamentDetail)(innerPadding) }, modifier = Modifier)
        if (showAdminPasswordDialog.value) {
            // The dismiss handler is remembered, keyed on the holder. It is reused across
            // recompositions and rebuilt only when a different holder object is passed in.
            val onDismiss = remember(showAdminPasswordDialog) { HideAdminPasswordDialog(showAdminPasswordDialog) }
            // Only the confirm button receives adminUnlocked, screen, status and lastError. The
            // dismiss button gets only the visibility flag, and the text field gets only the
            // password input.
            AlertDialog(onDismissRequest = onDismiss, confirmButton = { AdminPasswordButton(adminPasswordInput, adminUnlocked, showAdminPasswordDialog, screen, status, lastError) }, modifier = Modifier, dismissButton = { TabletRootAdminDialogButton(showAdminPasswordDialog)() }, icon = null, title = { TabletRootAdminDialogTitle() }, text = { TabletRootAdminDialogField(adminPasswordInput)() })
        }
        // The value is read once into a local. This lets Kotlin smart-cast it to non-null and
        // hands the same player to both the confirm lambda and the text lambda.
        val pendingPlayer = pendingPlayerDelete.value
        if (pendingPlayer != null) {
            // This remember has no key. It lives only while the dialog is in composition. Once
            // pendingPlayerDelete becomes null the block leaves composition, and reopening the
            // dialog creates a fresh handler.
            val onDismiss = remember { TabletRootDeletePlayerDismiss(pendingPlayerDelete) }
            AlertDialog(onDismissRequest = onDismiss, confirmButton = { TabletRootDeletePlayerConfirm(scope, server, pendingPlayerDelete, pendingPlayer, editingPlayerId, editingPlayerStoredImageUri, playerName, playerImageUri, playerImageBase64, status, lastError)() }, modifier = Modifier, dismissButton = { TabletRootDeletePlayerCancel(pendingPlayerDelete)() }, icon = null, title = { TabletRootDeletePlayerTitle() }, text = { TabletRootDeletePlayerText(pendingPlayer)() })
        }
        val pendingQueueIndex = pendingQueueRemovalIndex.value
        if (pendingQueueIndex != null) {
            // getOrNull covers an index that no longer fits the queue. For example, index 3 with a
            // two-entry queue yields null instead of throwing.
            val playerId = queue.getOrNull(pendingQueueIndex)
            val playerText = if (playerId != null) playerNameOf(players, playerId) else null
            // The fallback covers both a missing queue entry and a player name lookup that returns
            // null.
            val removalText = playerText ?: "this player"
            val onDismiss = remember(pendingQueueRemovalIndex) { TabletRootQueueRemoveDismiss(pendingQueueRemovalIndex) }
            // The confirm action gets the index captured during this composition, not a fresh read
            // of pendingQueueRemovalIndex.
            AlertDialog(onDismissRequest = onDismiss, confirmButton = { TabletRootQueueRemoveConfirm(pendingQueueIndex, queue, scope, server, session, status, lastError, pendingQueueRemovalIndex)() }, modifier = Modifier, dismissButton = { TabletRootQueueRemoveCancel(pendingQueueRemovalIndex)() }, icon = null, title = { TabletRootQueueRemoveTitle() }, text = { TabletRootQueueRemoveText(removalText)() })
        }
        // Reading the state here makes this composable recompose whenever the LAN connection flag
        // changes, so the badge stays current.
        val lanConnected = isLanConnected.value
        // Modifier.align needs the box scope as receiver, so it is called inside with(box).
        // Padding is applied after alignment and insets the badge 8dp from the corner. Being
        // declared last, the badge draws above the scaffold content.
        Surface(modifier = with(box) { Modifier.align(Alignment.TopStart) }.padding(8.dp), shape = CircleShape, color = Color(3422552064), shadowElevation = 6.dp, content = { TabletRootLanBadge(lanConnected)() })
    }
}
