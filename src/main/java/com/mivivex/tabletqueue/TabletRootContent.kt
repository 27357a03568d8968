/*
 * Renders the tablet's whole interface: a navigation bar above a box that shows one page for the
 * current screen value, covering pairing and backup, players, recent games, starting a match,
 * tournaments, the live dashboard and the admin figures. The caller owns all state and passes it
 * in as MutableState holders and two snapshot lists. Each composition reads those holders to feed
 * the pages, and the page callbacks write back into the same holders. Server work runs on the
 * passed scope: each coroutine first reads serverState and returns quietly when it is null, then
 * calls remoteApi, and reports the result through statusState and lastErrorState, clearing
 * lastErrorState on success.
 */
package com.mivivex.tabletqueue

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Every page is driven by hoisted state, so this function keeps no remember of its own. queueState
 * and tournamentSlotsState are edited in place by the handlers below rather than replaced. The
 * launchers arrive already registered, and only their launch calls happen here.
 */
@Composable
internal fun TabletRootContent(
    padding: PaddingValues,
    horizontalPad: Dp,
    isCompact: Boolean,
    screenState: MutableState<TabletScreen>,
    sessionState: MutableState<SessionState>,
    adminUnlockedState: MutableState<Boolean>,
    isLanConnectedState: MutableState<Boolean>,
    adminPeriodState: MutableState<AdminPeriodPreset>,
    adminTableSizeFilterState: MutableState<String>,
    tabletLanguageState: MutableState<TabletLanguage>,
    playersState: MutableState<List<RemotePlayer>>,
    tournamentsState: MutableState<List<RemoteTournament>>,
    cachedMatchesState: MutableState<List<RemoteMatchHistory>>,
    sessionMatchesState: MutableState<List<RemoteMatchHistory>>,
    liveState: MutableState<LiveState>,
    selectedRecentDateState: MutableState<String?>,
    recentDatesState: MutableState<List<String>>,
    dateMatchesState: MutableState<List<RemoteMatchHistory>>,
    businessDayStartMinutesState: MutableState<Int>,
    businessDayEndMinutesState: MutableState<Int>,
    pendingQueueRemovalIndexState: MutableState<Int?>,
    selectedRecentTableSizeState: MutableState<String>,
    queueState: SnapshotStateList<Long>,
    queueCandidateState: MutableState<Long?>,
    selectedTableSizeState: MutableState<String>,
    startP1State: MutableState<Long?>,
    startP2State: MutableState<Long?>,
    playerNameState: MutableState<String>,
    playerImageUriState: MutableState<String>,
    playerImageBase64State: MutableState<String?>,
    editingPlayerIdState: MutableState<Long?>,
    pendingPlayerDeleteState: MutableState<RemotePlayer?>,
    tournamentNameState: MutableState<String>,
    tournamentPlayerCountState: MutableState<Int>,
    tournamentSetsTotalState: MutableState<Int>,
    tournamentCandidateState: MutableState<Long?>,
    tournamentSlotsState: SnapshotStateList<Long?>,
    selectedTournamentIdState: MutableState<Long?>,
    selectedTournamentDetailState: MutableState<RemoteTournamentDetail?>,
    selectedTournamentMatchIdState: MutableState<Long?>,
    adminPasswordInputState: MutableState<String>,
    showAdminPasswordDialogState: MutableState<Boolean>,
    adminYearTextState: MutableState<String>,
    adminMonthState: MutableState<Int>,
    adminSpecificDateTextState: MutableState<String>,
    adminRangeStartTextState: MutableState<String>,
    adminRangeEndTextState: MutableState<String>,
    adminFee10TextState: MutableState<String>,
    adminFee12TextState: MutableState<String>,
    editingTournamentIdState: MutableState<Long?>,
    statusState: MutableState<String>,
    lastErrorState: MutableState<String?>,
    serverState: MutableState<DiscoveredServer?>,
    cachePrefs: SharedPreferences,
    pairingCodeInputState: MutableState<String>,
    pairingCodeState: MutableState<String>,
    pairingDiscoveryEnabledState: MutableState<Boolean>,
    pairingApplyNonceState: MutableState<Int>,
    scope: CoroutineScope,
    backupExportLauncher: ManagedActivityResultLauncher<String, Uri?>,
    pendingBackupExportJsonState: MutableState<String?>,
    backupImportLauncher: ManagedActivityResultLauncher<Array<String>, Uri?>,
    imagePicker: ManagedActivityResultLauncher<String, Uri?>,
    cameraPreviewLauncher: ManagedActivityResultLauncher<Void?, Bitmap?>,
    cameraPermissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    context: Context,
    editingPlayerStoredImageUriState: MutableState<String?>
) {
    // These reads happen while the composable runs, so Compose recomposes it when any of these
    // holders change. The page callbacks below read the holders, not these locals, because a
    // callback can run long after this pass and must see the value at click or coroutine time.
    val currentScreen = screenState.value
    val session = sessionState.value
    val isLanConnected = isLanConnectedState.value
    val adminPeriod = adminPeriodState.value
    val adminTableFilter = adminTableSizeFilterState.value
    val tabletLanguage = tabletLanguageState.value
    val players = playersState.value
    val tournaments = tournamentsState.value
    val cachedMatches = cachedMatchesState.value
    val sessionMatches = sessionMatchesState.value
    val live = liveState.value
    val selectedRecentDate = selectedRecentDateState.value
    val recentDates = recentDatesState.value
    val dateMatches = dateMatchesState.value
    val businessDayStartMinutes = businessDayStartMinutesState.value
    val businessDayEndMinutes = businessDayEndMinutesState.value
    val selectedRecentTableFilter = selectedRecentTableSizeState.value
    // This is the same SnapshotStateList the caller passed, not a copy, so removeAll on it further
    // down changes the caller's queue and triggers recomposition.
    val queue = queueState
    val queueCandidate = queueCandidateState.value
    val selectedTableSize = selectedTableSizeState.value
    val startP1 = startP1State.value
    val startP2 = startP2State.value
    val playerName = playerNameState.value
    val playerImageUri = playerImageUriState.value
    val playerImageBase64 = playerImageBase64State.value
    val tournamentName = tournamentNameState.value
    val tournamentPlayerCount = tournamentPlayerCountState.value
    val tournamentSetsTotal = tournamentSetsTotalState.value
    val tournamentCandidate = tournamentCandidateState.value
    val selectedTournamentId = selectedTournamentIdState.value
    val selectedTournamentDetail = selectedTournamentDetailState.value
    val selectedTournamentMatchId = selectedTournamentMatchIdState.value
    val adminYearText = adminYearTextState.value
    val adminMonth = adminMonthState.value
    val adminSpecificDateText = adminSpecificDateTextState.value
    val adminRangeStartText = adminRangeStartTextState.value
    val adminRangeEndText = adminRangeEndTextState.value
    val adminFee10Text = adminFee10TextState.value
    val adminFee12Text = adminFee12TextState.value

    // Display name for a player id, with a fallback for unknown players
    fun nameOf(id: Long?): String = playersState.value.firstOrNull { it.id == id }?.name ?: "Unknown"

    // Goes to the start page, or back to the dashboard while a match is running
    fun openStartMatch() {
        // A running session blocks the start page. Opening it during a match sends the user to the
        // dashboard with a status note instead, so two matches cannot be set up from this screen.
        if (sessionState.value.isActive) {
            screenState.value = TabletScreen.DASHBOARD
            statusState.value = "Match already in progress"
        } else {
            // With no active session the start page opens with whatever seats startP1State and
            // startP2State still hold from before.
            screenState.value = TabletScreen.START_MATCH
        }
    }

    // Shows the recent games page and reloads the history from the server
    fun openRecentGames() {
        // The screen switches before the coroutine starts, so the page opens at once with the
        // cached lists and fills in when the reload finishes.
        screenState.value = TabletScreen.RECENT_GAMES
        // The three loads run one after another in a single try. If the first one throws, the
        // other two are skipped and only lastErrorState changes, so the earlier lists stay on
        // screen.
        scope.launch {
            val s = serverState.value ?: return@launch
            try {
                // The cached history is refreshed first. cachedMatchesState also feeds the admin
                // metrics, so opening this page refreshes those figures as well.
                syncCachedHistory(s, cachedMatchesState)
                // loadRecentDates may choose a date through the callback. That is why the next
                // line reads selectedRecentDateState.value afresh rather than using a value
                // captured before this call.
                loadRecentDates(s, recentDatesState) { v -> selectedRecentDateState.value = v }
                // The details load for whichever date is selected once the previous step has
                // finished, which may be the one just chosen by the callback.
                loadDetailsByDate(s, selectedRecentDateState.value, dateMatchesState)
                // Success clears the error line, so a failure left over from an earlier attempt
                // does not stay visible after a good sync.
                lastErrorState.value = null
            } catch (e: Exception) {
                // An exception with a null message still produces readable text through this
                // fallback.
                lastErrorState.value = e.message ?: "Failed to sync from database"
            }
        }
    }

    // Compact layouts use 8 dp for both the vertical padding and the gap between the bar and the
    // content, and other layouts use 12 dp.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(padding)
            .padding(horizontal = horizontalPad, vertical = if (isCompact) 8.dp else 12.dp),
        verticalArrangement = Arrangement.spacedBy(if (isCompact) 8.dp else 12.dp)
    ) {
        // Each bar action either sets screenState directly or goes through a helper that adds a
        // check or a reload. Start and Recent use the same helpers as the home page buttons, so
        // both routes behave the same.
        TabletNavBar(
                currentScreen = currentScreen,
                isCompact = isCompact,
                isLanConnected = isLanConnected,
                onNavigateHome = { screenState.value = TabletScreen.HOME },
                onStartGame = { openStartMatch() },
                onNavigatePlayers = { screenState.value = TabletScreen.PLAYERS },
                onNavigateTournaments = { screenState.value = TabletScreen.TOURNAMENT_LIST },
                onNavigateRecent = { openRecentGames() },
                onNavigateAdmin = {
                    if (adminUnlockedState.value) {
                        // Once the admin page has been unlocked, it opens straight away until
                        // onLock clears the flag.
                        screenState.value = TabletScreen.ADMIN
                    } else {
                        // The password field is emptied before the dialog opens, so text typed
                        // into an earlier attempt never reappears.
                        adminPasswordInputState.value = ""
                        // This only raises the dialog flag. Setting adminUnlockedState after a
                        // correct password is left to whatever reads this flag.
                        showAdminPasswordDialogState.value = true
                    }
                }
            )

            // Screen content switcher
            Box(modifier = Modifier.fillMaxWidth().weight(1f), contentAlignment = Alignment.TopStart) {
            // The branches cover specific screen values. Any other value falls into the empty else
            // branch and leaves the content box blank under the bar.
            when (currentScreen) {
                TabletScreen.HOME -> {
                    // The home page handles pairing with the server, disconnecting, quick
                    // navigation, and database backup and restore.
                    HomeScreen(
                        modifier = Modifier.fillMaxSize(),
                        pairingCodeInput = pairingCodeInputState.value,
                        onPairingCodeChanged = { raw -> pairingCodeInputState.value = raw.filter { it.isDigit() }.take(5) },
                        onPairNow = {
                            val entered = pairingCodeInputState.value.trim()
                            if (entered.length != 5 || !entered.all { it.isDigit() }) {
                                // The input lambda already keeps at most five digits, so this
                                // mainly rejects short codes. For example, "1234" fails the length
                                // test and nothing is saved.
                                lastErrorState.value = "Pairing code must be exactly 5 digits"
                            } else {
                                // A valid code is kept in memory and written to cachePrefs under
                                // "pairing_code". apply() writes asynchronously, so the handler
                                // does not wait for the disk.
                                pairingCodeState.value = entered
                                cachePrefs.edit().putString("pairing_code", entered).apply()
                                // Clearing the server and the LAN flag drops the current
                                // connection. Until a server is set again, every coroutine guard
                                // in this function returns without calling remoteApi.
                                serverState.value = null
                                isLanConnectedState.value = false
                                statusState.value = "Pairing code saved"
                                lastErrorState.value = null
                                // Discovery is switched back on, because the disconnect button
                                // turns it off.
                                pairingDiscoveryEnabledState.value = true
                                // The counter gets a new value on every successful press, even
                                // when the same code is entered twice, so anything that watches
                                // this holder sees a change each time.
                                pairingApplyNonceState.value += 1
                            }
                        },
                        isConnected = isLanConnected,
                        onDisconnect = {
                            pairingDiscoveryEnabledState.value = false
                            serverState.value = null
                            isLanConnectedState.value = false
                            statusState.value = "Disconnected"
                            lastErrorState.value = null
                        },
                        tableSize = selectedTableSize,
                        onStartGame = { openStartMatch() },
                        onNavigatePlayers = { screenState.value = TabletScreen.PLAYERS },
                        onNavigateTournaments = { screenState.value = TabletScreen.TOURNAMENT_LIST },
                        onNavigateRecent = { openRecentGames() },
                        onBackupDatabase = {
                            if (playersState.value.isEmpty()) {
                                // The backup is refused when the local player list is empty. The
                                // check uses the list this tablet holds, not the server's data.
                                lastErrorState.value = "No players to backup"
                            } else {
                                scope.launch {
                                    // With no server set, the press does nothing and no message is
                                    // shown.
                                    val s = serverState.value ?: return@launch
                                    try {
                                        // The export launcher's input is only the file name, so
                                        // the JSON is stored in pendingBackupExportJsonState
                                        // before the launcher starts.
                                        pendingBackupExportJsonState.value = TabletBackupJson.stringify(remoteApi.exportBackup(s.url))
                                        // The current time in milliseconds is added to the file
                                        // name, so each export suggests a different name.
                                        backupExportLauncher.launch("anti-hash-db-backup-${System.currentTimeMillis()}.json")
                                        // If exportBackup or stringify throws, the launcher never
                                        // opens and the catch below reports the error.
                                        lastErrorState.value = null
                                    } catch (e: Exception) {
                                        // The error text comes from the exception message, with a
                                        // fixed fallback when it is null.
                                        lastErrorState.value = e.message ?: "Backup failed"
                                    }
                                }
                            }
                        },
                        onRestoreDatabase = { backupImportLauncher.launch(arrayOf("application/json", "text/plain")) }
                    )
                }
                // The player page shares one form for adding and editing. editingPlayerIdState
                // tells the two apart: null means add, and an id means edit.
                TabletScreen.PLAYERS -> {
                    // The duplicate-name flag is an exact comparison with the error text. Editing
                    // the name clears that message only, and other errors stay until the next
                    // action.
                    PlayersScreen(
                        modifier = Modifier.fillMaxSize(),
                        players = players,
                        playerName = playerName,
                        playerImageUri = playerImageUri,
                        hasSelfiePreview = playerImageBase64 != null,
                        editingPlayerId = editingPlayerIdState.value,
                        duplicateNameBlocking = lastErrorState.value == "Duplicated player name",
                        onPlayerNameChanged = {
                            playerNameState.value = it
                            if (lastErrorState.value == "Duplicated player name") lastErrorState.value = null
                        },
                        onPlayerImageUriChanged = { playerImageUriState.value = it },
                        onPickPlayerImage = { imagePicker.launch("image/*") },
                        onCapturePlayerImage = {
                            val granted = androidx.core.content.ContextCompat.checkSelfPermission(
                                context,
                                android.Manifest.permission.CAMERA
                            ) == android.content.pm.PackageManager.PERMISSION_GRANTED
                            if (!granted) {
                                // Without camera permission, a tap only asks for it. The preview
                                // is not started here after permission is granted, so the user
                                // taps again.
                                cameraPermissionLauncher.launch(android.Manifest.permission.CAMERA)
                            } else {
                                // The preview launcher takes no input, so null is passed. The
                                // returned Bitmap is handled where the launcher was registered.
                                cameraPreviewLauncher.launch(null)
                            }
                        },
                        onClearPlayerImage = {
                            playerImageBase64State.value = null
                            editingPlayerStoredImageUriState.value = null
                        },
                        onEditPlayer = { p ->
                            editingPlayerIdState.value = p.id
                            playerNameState.value = p.name
                            playerImageUriState.value = ""
                            editingPlayerStoredImageUriState.value = p.imageUri
                            playerImageBase64State.value = if (p.imageUri?.startsWith("data:image/") == true) p.imageUri else null
                        },
                        onDeletePlayer = { player -> pendingPlayerDeleteState.value = player },
                        onCancelEditPlayer = {
                            editingPlayerIdState.value = null
                            playerNameState.value = ""
                            playerImageUriState.value = ""
                            playerImageBase64State.value = null
                            editingPlayerStoredImageUriState.value = null
                        },
                        onSavePlayer = {
                            scope.launch {
                                // Every value below is read from the holders when the coroutine
                                // runs, so edits made between the tap and this point are included.
                                val s = serverState.value ?: return@launch
                                // One try covers the remote call, the form reset and the player
                                // reload. A failure at any step leaves the form filled so the user
                                // can retry.
                                try {
                                    // Trimming means a name such as "  Ana " is sent as "Ana". A
                                    // name that is all spaces is sent as an empty string, and the
                                    // server decides what to do with it.
                                    val nextName = playerNameState.value.trim()
                                    // The image is chosen in order: a typed URI wins, then a
                                    // base64 selfie, then, when editing, the stored image. For
                                    // example, editing with a blank URI field and no selfie
                                    // resends the stored value, and a new player with neither gets
                                    // null.
                                    val resolvedImageUri = when {
                                        // isNotBlank is checked before trimming, so a URI made
                                        // only of spaces falls through to the next case instead of
                                        // being sent empty.
                                        playerImageUriState.value.isNotBlank() -> playerImageUriState.value.trim()
                                        // The !! follows the null-or-blank check on the same
                                        // holder. Nothing in between writes to it on this path.
                                        !playerImageBase64State.value.isNullOrBlank() -> playerImageBase64State.value!!
                                        // Without a new URI or picture, an edited player keeps its stored image.
                                        editingPlayerIdState.value != null -> editingPlayerStoredImageUriState.value
                                        else -> null
                                    }

                                    // Add or update is decided by whether an edit is in progress
                                    // when the coroutine runs.
                                    val res = if (editingPlayerIdState.value == null) {
                                        // A new player is sent with the trimmed name and the image
                                        // chosen above, which may be null.
                                        remoteApi.addPlayer(s.url, nextName, resolvedImageUri)
                                    } else {
                                        // The !! relies on the null check just above it. The
                                        // holder is not cleared until after this call returns.
                                        remoteApi.updatePlayer(
                                            serverUrl = s.url,
                                            playerId = editingPlayerIdState.value!!,
                                            name = nextName,
                                            imageUri = resolvedImageUri
                                        )
                                    }

                                    // Reaching this line means the call returned without throwing.
                                    // Any earlier error, including the duplicate-name message, is
                                    // cleared.
                                    lastErrorState.value = null
                                    statusState.value = res.message ?: if (editingPlayerIdState.value == null) "Player saved" else "Player updated"
                                    // The form is emptied only on success, covering name, URI,
                                    // selfie, edit id and stored image, so the next entry starts
                                    // blank in add mode.
                                    playerNameState.value = ""
                                    playerImageUriState.value = ""
                                    playerImageBase64State.value = null
                                    editingPlayerIdState.value = null
                                    editingPlayerStoredImageUriState.value = null
                                    // Reloading from the server brings the saved player into
                                    // playersState, so nameOf and the pickers on other pages see
                                    // the new name.
                                    syncPlayers(s, playersState, scope)
                                } catch (e: Exception) {
                                    // A null message gets a fixed fallback before the duplicate
                                    // check.
                                    val msg = e.message ?: "Failed to save player"
                                    // Any message that contains the phrase, in any letter case, is
                                    // turned into the exact text. That exact text is what the
                                    // duplicate flag and the name lambda compare against.
                                    if (msg.contains("Duplicated player name", ignoreCase = true)) {
                                        // This sets the exact string that duplicateNameBlocking
                                        // matches, so the page can block saving until the name
                                        // changes.
                                        lastErrorState.value = "Duplicated player name"
                                    } else {
                                        // Other errors pass through unchanged.
                                        lastErrorState.value = msg
                                    }
                                }
                            }
                        }
                    )
                }
                // The recent games page shows sessionMatches as its recent list, next to the
                // matches for the selected date.
                TabletScreen.RECENT_GAMES -> {
                    // The table-size filter only changes a holder. It causes no reload, so it
                    // works on the lists already loaded.
                    RecentGamesScreen(
                        modifier = Modifier.fillMaxSize(),
                        recentMatches = sessionMatches,
                        selectedRecentDate = selectedRecentDate,
                        selectedTableSizeFilter = selectedRecentTableFilter,
                        availableRecentDates = recentDates,
                        dateMatches = dateMatches,
                        onSelectedRecentDateChange = { date ->
                            selectedRecentDateState.value = date
                            scope.launch {
                                // The new date is set before the coroutine starts, so the picker
                                // changes at once. If the server is missing or the load fails, the
                                // date stays selected while dateMatches still holds the previous
                                // date's games.
                                val s = serverState.value ?: return@launch
                                try {
                                    // Only the chosen date's details are fetched here. The date
                                    // list and cached history are refreshed by the sync action,
                                    // which reruns openRecentGames.
                                    loadDetailsByDate(s, date, dateMatchesState)
                                    lastErrorState.value = null
                                } catch (e: Exception) {
                                    // A failed date load shows its own fallback text, separate
                                    // from the full sync's message.
                                    lastErrorState.value = e.message ?: "Failed to load games"
                                }
                            }
                        },
                        onSelectedTableSizeFilterChange = { selectedRecentTableSizeState.value = it },
                        onSyncHistory = { openRecentGames() }
                    )
                }
                // Both seats must hold different players before the match can start. The seat
                // handlers enforce this by clearing the other seat instead of refusing the choice.
                TabletScreen.START_MATCH -> {
                    // canStart also needs a server. A press while canStart is false is not blocked
                    // here beyond the null checks on the two seats.
                    StartMatchScreen(
                    modifier = Modifier.fillMaxSize(),
                    players = players,
                    player1Id = startP1,
                    player2Id = startP2,
                    onPlayer1Changed = { id -> 
                        startP1State.value = id
                        // if seat2 becomes same as seat1 -> clear seat2
                        if (startP2State.value == id) {
                            // For example, with seat 1 = 4 and seat 2 = 7, choosing 7 for seat 1
                            // gives seat 1 = 7 and clears seat 2, so the same player never holds
                            // both seats.
                            startP2State.value = null
                        }
                    },
                    onPlayer2Changed = { id -> 
                        startP2State.value = id
                        // if seat1 becomes same as seat2 -> clear seat1
                        if (startP1State.value == id) {
                            // This mirrors the seat 1 rule. Choosing seat 1's player for seat 2
                            // clears seat 1.
                            startP1State.value = null
                        }
                    },
                    onStartMatch = {
                        val p1 = startP1State.value ?: return@StartMatchScreen
                        val p2 = startP2State.value ?: return@StartMatchScreen

                        scope.launch {
                            // p1 and p2 were captured before launch, so seat changes made while
                            // the request is in flight do not alter which players start.
                            val s = serverState.value ?: return@launch
                            try {
                                // The start request is sent with the two captured ids.
                                val res = remoteApi.matchStart(s.url, p1, p2)
                                // A reply with ok false is turned into an exception so it takes
                                // the same error path as a network failure, using the server's
                                // message when there is one.
                                if (!res.ok) throw IllegalStateException(res.message ?: "Failed to start match")
                                // Both starting players leave the local queue, wherever they sat
                                // in it. For example, queue [3, 5, 8] with players 5 and 3 leaves
                                // [8].
                                queue.removeAll { it == p1 || it == p2 }
                                // The queue candidate is cleared so a player who just started is
                                // not still selected to be queued.
                                queueCandidateState.value = null
                                // After a successful start the user is taken to the dashboard,
                                // which shows the live match.
                                screenState.value = TabletScreen.DASHBOARD
                                statusState.value = "Match started"
                                // On success the error line is cleared.
                                lastErrorState.value = null
                            } catch (e: Exception) {
                                // On failure the page stays open and the seats are kept for a
                                // retry.
                                lastErrorState.value = e.message ?: "Failed to start match"
                            }
                        }
                    },
                    canStart = startP1 != null && startP2 != null && startP1 != startP2 && serverState.value != null
                    )
                }
                // Three screen values share one page, and the mode mapping below picks its view.
                // The slots are given to it as id and name pairs with empty slots left out, so the
                // page only sees assigned players.
                TabletScreen.TOURNAMENT_LIST, TabletScreen.TOURNAMENT_CREATE, TabletScreen.TOURNAMENT_BRACKET -> {
                    // Slot and form handlers edit tournamentSlotsState in place. Its size is kept
                    // equal to the player count by onPlayerCountChange, by editing and by the
                    // reset, which rebuild or resize the list.
                    TournamentsScreen(
                        modifier = Modifier.fillMaxSize(),
                        mode = when (currentScreen) {
                            // CREATE serves both new tournaments and edits.
                            // editingTournamentIdState tells the two apart when saving.
                            TabletScreen.TOURNAMENT_CREATE -> TournamentPageMode.CREATE
                            // Any other screen in this branch, which can only be TOURNAMENT_LIST,
                            // falls to the LIST mode.
                            TabletScreen.TOURNAMENT_BRACKET -> TournamentPageMode.BRACKET
                            else -> TournamentPageMode.LIST
                        },
                        tournaments = tournaments,
                        liveState = live,
                        sessionState = session,
                        players = players,
                        tournamentName = tournamentName,
                        editingTournamentId = editingTournamentIdState.value,
                        playerCount = tournamentPlayerCount,
                        setsTotal = tournamentSetsTotal,
                        selectedSlots = tournamentSlotsState.mapNotNull { id ->
                            id?.let { it to nameOf(it) }
                        },
                        playerToAssign = tournamentCandidate,
                        selectedTournamentId = selectedTournamentId,
                        selectedTournament = selectedTournamentDetail,
                        selectedMatchId = selectedTournamentMatchId,
                        onCreatePageClick = {
                            screenState.value = TabletScreen.TOURNAMENT_CREATE
                        },
                        onListPageClick = {
                            screenState.value = TabletScreen.TOURNAMENT_LIST
                        },
                        onBracketPageClick = {
                            screenState.value = TabletScreen.TOURNAMENT_BRACKET
                        },
                        onTournamentNameChange = { tournamentNameState.value = it },
                        onPlayerCountChange = { count ->
                            tournamentPlayerCountState.value = count
                            while (tournamentSlotsState.size < count) tournamentSlotsState.add(null)
                            while (tournamentSlotsState.size > count) tournamentSlotsState.removeAt(tournamentSlotsState.lastIndex)
                        },
                        onSetsTotalChange = { tournamentSetsTotalState.value = it },
                        onPlayerToAssignChange = { tournamentCandidateState.value = it },
                        onAssignNextSlot = {
                            val idx = tournamentSlotsState.indexOfFirst { it == null }
                            val pid = tournamentCandidateState.value
                            if (idx >= 0 && idx < tournamentPlayerCountState.value && pid != null && !tournamentSlotsState.contains(pid)) {
                                // The candidate goes into the first empty slot. For example, with
                                // slots [5, null, null, 7] and candidate 9, slot 1 becomes 9.
                                // Candidate 7 would be refused because it is already placed, and
                                // nothing happens when no slot is empty or no candidate is chosen.
                                tournamentSlotsState[idx] = pid
                                // The candidate is cleared only after a successful placement. A
                                // refused one stays selected.
                                tournamentCandidateState.value = null
                            }
                        },
                        onUnassignSlot = { slotIndex ->
                            if (slotIndex in tournamentSlotsState.indices) {
                                // An index out of range is ignored, and the slot list keeps its
                                // length because the slot is set to null rather than removed.
                                tournamentSlotsState[slotIndex] = null
                            }
                        },
                        onMoveSlotUp = { slotIndex ->
                            if (slotIndex in 1 until tournamentSlotsState.size) {
                                // This swaps a slot with the one above it. For example, [5, 9, 7]
                                // with slotIndex 2 becomes [5, 7, 9]. Index 0 has no slot above it
                                // and is ignored.
                                val moved = tournamentSlotsState[slotIndex]
                                // The moved value was saved first, because this write overwrites
                                // it.
                                tournamentSlotsState[slotIndex] = tournamentSlotsState[slotIndex - 1]
                                // Empty slots move like filled ones, so a gap can be moved up or
                                // down the list.
                                tournamentSlotsState[slotIndex - 1] = moved
                            }
                        },
                        onMoveSlotDown = { slotIndex ->
                            if (slotIndex in 0 until tournamentSlotsState.size - 1) {
                                // This swaps a slot with the one below it. The last index and any
                                // index out of range are ignored. For example, [5, 9, 7] with
                                // slotIndex 0 becomes [9, 5, 7].
                                val moved = tournamentSlotsState[slotIndex]
                                // As in the move up, the saved value goes in last to complete the
                                // swap.
                                tournamentSlotsState[slotIndex] = tournamentSlotsState[slotIndex + 1]
                                // Slot order is kept, and the save sends the slots in this order
                                // after dropping empty ones.
                                tournamentSlotsState[slotIndex + 1] = moved
                            }
                        },
                        onEditTournament = { tournament ->
                            scope.launch {
                                // No server means the edit does not start and the form keeps its
                                // current contents.
                                val s = serverState.value ?: return@launch
                                try {
                                    // The detail is fetched before any form state changes, so a
                                    // failed fetch leaves the form as it was.
                                    val detail = remoteApi.getTournament(s.url, tournament.id)
                                    editingTournamentIdState.value = tournament.id
                                    tournamentNameState.value = tournament.name
                                    tournamentPlayerCountState.value = tournament.playerCount
                                    tournamentSetsTotalState.value = tournament.setsTotal
                                    // The slots are rebuilt as playerCount empty entries before
                                    // filling. Extra entries in firstRoundSlots are dropped by
                                    // take, and when there are fewer, the remaining slots stay
                                    // empty.
                                    tournamentSlotsState.clear()
                                    repeat(tournament.playerCount) { tournamentSlotsState.add(null) }
                                    detail.firstRoundSlots.take(tournament.playerCount).forEachIndexed { idx, p ->
                                        tournamentSlotsState[idx] = p
                                    }
                                    // The form opens in CREATE mode. The edit id set above makes
                                    // the save call updateTournament instead of createTournament.
                                    screenState.value = TabletScreen.TOURNAMENT_CREATE
                                    statusState.value = "Editing tournament"
                                    lastErrorState.value = null
                                } catch (e: Exception) {
                                    // On failure the screen does not change.
                                    lastErrorState.value = e.message ?: "Failed to open tournament"
                                }
                            }
                        },
                        onDeleteTournament = { tournament ->
                            scope.launch {
                                // Deletion sends no confirmation request from this handler.
                                val s = serverState.value ?: return@launch
                                try {
                                    // Local state is cleaned up only after the server call returns
                                    // without throwing.
                                    remoteApi.deleteTournament(s.url, tournament.id)
                                    // If the deleted tournament was open in the bracket, the
                                    // selection, its detail and the chosen match are all cleared,
                                    // so the bracket does not keep showing it.
                                    if (selectedTournamentIdState.value == tournament.id) {
                                        selectedTournamentIdState.value = null
                                        selectedTournamentDetailState.value = null
                                        selectedTournamentMatchIdState.value = null
                                    }
                                    // If the deleted tournament was being edited, the form leaves
                                    // edit mode. fill(null) empties the slots but keeps their
                                    // number, so the slot count still matches
                                    // tournamentPlayerCountState.
                                    if (editingTournamentIdState.value == tournament.id) {
                                        editingTournamentIdState.value = null
                                        tournamentNameState.value = ""
                                        tournamentSlotsState.fill(null)
                                    }
                                    // The candidate is cleared on every successful delete,
                                    // whichever tournament was removed.
                                    tournamentCandidateState.value = null
                                    statusState.value = "Tournament deleted"
                                    lastErrorState.value = null
                                } catch (e: Exception) {
                                    lastErrorState.value = e.message ?: "Failed to delete tournament"
                                }
                            }
                        },
                        onOpenTournament = { tournament ->
                            selectedTournamentIdState.value = tournament.id
                            selectedTournamentMatchIdState.value = null
                            screenState.value = TabletScreen.TOURNAMENT_BRACKET
                            scope.launch {
                                // The selection and the screen were set before this coroutine
                                // started, so the bracket opens at once. Until this fetch returns
                                // it shows whatever selectedTournamentDetailState already held.
                                val s = serverState.value ?: return@launch
                                try {
                                    // If the fetch fails, the new id stays selected without a
                                    // matching detail and the error is shown.
                                    selectedTournamentDetailState.value = remoteApi.getTournament(s.url, tournament.id)
                                    lastErrorState.value = null
                                } catch (e: Exception) {
                                    lastErrorState.value = e.message ?: "Failed to open tournament"
                                }
                            }
                        },
                        onOpenTournamentMatch = { matchId -> selectedTournamentMatchIdState.value = matchId },
                        onStartTournamentMatch = { tournament ->
                            val matchId = selectedTournamentMatchIdState.value
                            if (sessionState.value.isActive) {
                                // Tournament matches cannot start while a dashboard session is
                                // active.
                                lastErrorState.value = "Please finish active game on Dashboard first"
                            } else if (matchId != null) {
                                scope.launch {
                                    // The match id was read before launch, so picking another
                                    // match while this runs does not change the request.
                                    val s = serverState.value ?: return@launch
                                    try {
                                        val r = remoteApi.tournamentMatchStart(s.url, tournament.id, matchId)
                                        // A reply with ok false is raised as an exception so it is
                                        // reported through the catch below.
                                        if (!r.ok) throw IllegalStateException(r.message ?: "Failed to start match")
                                        selectedTournamentIdState.value = tournament.id
                                        // The detail is fetched again after the start so the
                                        // bracket shows the match's new state.
                                        selectedTournamentDetailState.value = remoteApi.getTournament(s.url, tournament.id)
                                        statusState.value = "Tournament match started"
                                        lastErrorState.value = null
                                    } catch (e: Exception) {
                                        lastErrorState.value = e.message ?: "Failed to start tournament match"
                                    }
                                }
                            }
                        },
                        onEnterTournamentScore = { matchId ->
                            if (sessionState.value.isActive) {
                                // Score entry is blocked by the same active-session check as
                                // starting a match.
                                lastErrorState.value = "Please finish active game on Dashboard first"
                            } else {
                                // The match is selected before the tournament check. If no
                                // tournament is selected, the handler returns with that match id
                                // set and nothing fetched.
                                selectedTournamentMatchIdState.value = matchId
                                // The label returns from the TournamentsScreen lambda, not from
                                // the composable, so only this click handler ends.
                                val tournamentId = selectedTournamentIdState.value ?: return@TournamentsScreen
                                scope.launch {
                                    val s = serverState.value ?: return@launch
                                    try {
                                        // The detail is fetched again so score entry works from
                                        // the server's current bracket.
                                        selectedTournamentDetailState.value = remoteApi.getTournament(s.url, tournamentId)
                                        lastErrorState.value = null
                                    } catch (e: Exception) {
                                        lastErrorState.value = e.message ?: "Failed to open tournament match"
                                    }
                                }
                            }
                        },
                        onResetTournamentForm = {
                            editingTournamentIdState.value = null
                            tournamentNameState.value = ""
                            tournamentCandidateState.value = null
                            tournamentSlotsState.clear()
                            repeat(tournamentPlayerCountState.value) { tournamentSlotsState.add(null) }
                        },
                        onCreateTournament = {
                            scope.launch {
                                // No server means the save does nothing and the form keeps its
                                // contents.
                                val s = serverState.value ?: return@launch
                                try {
                                    val count = tournamentPlayerCountState.value
                                    // Empty slots are dropped in order. For example, count 4 with
                                    // slots [3, null, 8, 2] gives three ids, so the check below
                                    // throws "Fill all 4 slots first", which the catch shows as
                                    // the error.
                                    val packed = tournamentSlotsState.filterNotNull()
                                    if (packed.size != count) {
                                        throw IllegalStateException("Fill all $count slots first")
                                    }
                                    // The name is taken from the holder here. Blank names are
                                    // handled differently for create and update, as the comment
                                    // below explains.
                                    val name = tournamentNameState.value
                                    val editingId = editingTournamentIdState.value
                                    if (editingId == null) {
                                        // On create, a blank name is passed as null and sent as "".
                                        // On update, it becomes "Tournament #<id>", such as
                                        // "Tournament #12".
                                        remoteApi.createTournament(
                                            serverUrl = s.url,
                                            name = name.trim().ifBlank { null },
                                            playerCount = count,
                                            setsTotal = tournamentSetsTotalState.value,
                                            playerIds = packed
                                        )
                                    } else {
                                        // Update sends the same count, set total and ordered ids
                                        // as create, plus the tournament id being edited.
                                        remoteApi.updateTournament(
                                            serverUrl = s.url,
                                            tournamentId = editingId,
                                            name = name.trim().ifBlank { "Tournament #$editingId" },
                                            playerCount = count,
                                            setsTotal = tournamentSetsTotalState.value,
                                            playerIds = packed
                                        )
                                    }
                                    // The form resets only after the server call succeeds.
                                    // fill(null) keeps the slot count equal to the chosen player
                                    // count so the next tournament starts with the right number of
                                    // empty slots.
                                    editingTournamentIdState.value = null
                                    tournamentNameState.value = ""
                                    tournamentSlotsState.fill(null)
                                    tournamentCandidateState.value = null
                                    // The error line is cleared along with the form, so a "Fill
                                    // all" message from an earlier attempt disappears.
                                    lastErrorState.value = null
                                    statusState.value = "Tournament saved"
                                    // After saving, the user returns to the list. The tournament
                                    // list is not reloaded in this handler.
                                    screenState.value = TabletScreen.TOURNAMENT_LIST
                                } catch (e: Exception) {
                                    // The thrown slot message and server failures both end up
                                    // here, and the form stays filled for correction.
                                    lastErrorState.value = e.message ?: "Failed to save tournament"
                                }
                            }
                        }
                    )
                }
                // The dashboard shows the live match and the waiting queue. Queue reorder and
                // ending a session go through the helper objects passed below, and the remaining
                // actions are handled inline.
                TabletScreen.DASHBOARD -> {
                    // Seat names come from nameOf, so an id not in playersState shows "Unknown".
                    // The queue is sent as id and name pairs in queue order.
                    DashboardScreen(
                        modifier = Modifier.fillMaxSize(),
                        liveState = live,
                        isMatchActive = session.isActive,
                        player1Name = nameOf(session.player1Id),
                        player2Name = nameOf(session.player2Id),
                        player1Id = session.player1Id,
                        player2Id = session.player2Id,
                        queue = queue.map { id -> id to nameOf(id) },
                        players = players,
                        queueCandidate = queueCandidate,
                        onQueueCandidateChange = { queueCandidateState.value = it },
                        onReorderQueue = QueueMoveAction(queue, scope, serverState, sessionState, statusState, lastErrorState),
                        onEndSession = EndSessionClickLambda(scope, serverState, sessionState, liveState, queue, sessionMatchesState, cachedMatchesState, statusState, screenState, selectedRecentDateState, recentDatesState, dateMatchesState, lastErrorState),
                        onStartQueuedMatch = { player1Id, player2Id ->
                            val server = serverState.value
                            if (server == null) {
                                // Without a server, a queued match is refused with a message
                                // instead of being ignored.
                                lastErrorState.value = "Connect server first to broadcast queue"
                            } else {
                                scope.launch {
                                    try {
                                        // The server captured before launch is used, even if the
                                        // connection changes while the request runs.
                                        val res = remoteApi.matchStart(server.url, player1Id, player2Id)
                                        // A reply with ok false becomes an exception and is
                                        // reported through the catch.
                                        if (!res.ok) throw IllegalStateException(res.message ?: "Failed to start match")
                                        // As on the start page, both players leave the local queue
                                        // on success. The queue candidate is left as it is here.
                                        queue.removeAll { it == player1Id || it == player2Id }
                                        statusState.value = "Match started"
                                        lastErrorState.value = null
                                    } catch (e: Exception) {
                                        // On failure the queue is left untouched.
                                        lastErrorState.value = e.message ?: "Failed to start match"
                                    }
                                }
                            }
                        },
                        onAddPlayerToQueue = {
                            val candidate = queueCandidateState.value
                            val current = sessionState.value
                            if (candidate != null && !queue.contains(candidate) &&
                                candidate != current.player1Id && candidate != current.player2Id
                            ) {
                                // The candidate is checked first: it must be set, not already
                                // queued, and not seated in the current session. A candidate that
                                // fails these checks is ignored without a message.
                                val server = serverState.value
                                if (server == null) {
                                    // With a server missing, a valid candidate gets this message
                                    // instead.
                                    lastErrorState.value = "Connect server first to broadcast queue"
                                } else {
                                    scope.launch {
                                        try {
                                            // Only the server is asked to add the player. This
                                            // handler does not add the id to the local queue.
                                            val res = remoteApi.matchQueueAdd(server.url, candidate)
                                            if (!res.ok) throw IllegalStateException(res.message ?: "Failed adding to queue")
                                            // On success the candidate is cleared so the picker is
                                            // ready for the next player.
                                            queueCandidateState.value = null
                                            statusState.value = "Added to queue"
                                            lastErrorState.value = null
                                        } catch (e: Exception) {
                                            // On failure the candidate stays selected for a retry.
                                            lastErrorState.value = e.message ?: "Failed adding to queue"
                                        }
                                    }
                                }
                            }
                        },
                        onRequestRemoveQueue = { index ->
                            if (index in queue.indices) {
                                // An index outside the queue is ignored. A valid index is stored
                                // so a confirmation step can call onRemoveQueue later.
                                pendingQueueRemovalIndexState.value = index
                            }
                        },
                        onRemoveQueue = { index, playerId ->
                            val server = serverState.value
                            if (server == null) {
                                // Removal needs a server, and without one the user gets a message.
                                lastErrorState.value = "Connect server first to broadcast queue"
                            } else if (queue.getOrNull(index) == playerId) {
                                scope.launch {
                                    try {
                                        // The server is asked to remove by index. The local queue
                                        // is not edited in this handler.
                                        val res = remoteApi.matchQueueRemove(server.url, index)
                                        if (!res.ok) throw IllegalStateException(res.message ?: "Failed removing from queue")
                                        statusState.value = "Removed from queue"
                                        lastErrorState.value = null
                                    } catch (e: Exception) {
                                        // A failed removal reports its message or the fallback
                                        // text.
                                        lastErrorState.value = e.message ?: "Failed removing from queue"
                                    }
                                }
                            }
                        },
                        onOpenRecentGames = { openRecentGames() },
                        onEndMatch = { winnerId ->
                            scope.launch {
                            // The winner comes from the button. With no server the request is
                            // dropped silently.
                            val s = serverState.value ?: return@launch
                            try {
                                // The final scores are read from the live state when the coroutine
                                // runs, not when the button was drawn.
                                val current = liveState.value
                                // The end request carries the winner id, both final scores and the
                                // elapsed seconds from the live state.
                                val r = remoteApi.matchEnd(
                                    serverUrl = s.url,
                                    winnerId = winnerId,
                                    player1ScoreFinal = current.player1Score,
                                    player2ScoreFinal = current.player2Score,
                                    elapsedSeconds = current.elapsedSeconds
                                )
                                // A reply with ok false becomes an exception, so the history
                                // reload below runs only after a confirmed end.
                                if (!r.ok) throw IllegalStateException(r.message ?: "Failed ending match")
                                statusState.value = "Match ended"
                                lastErrorState.value = null
                                // The reload follows the same order as openRecentGames, so history
                                // and the date view include the finished match. A failed reload
                                // shows its error even though the match has already ended.
                                syncCachedHistory(s, cachedMatchesState)
                                loadRecentDates(s, recentDatesState) { v -> selectedRecentDateState.value = v }
                                loadDetailsByDate(s, selectedRecentDateState.value, dateMatchesState)
                            } catch (e: Exception) {
                                lastErrorState.value = e.message ?: "Failed ending match"
                            }
                            }
                        },
                        onUndoMatch = {
                            scope.launch {
                                val s = serverState.value ?: return@launch
                                try {
                                    // Undo takes only the server URL. Choosing what to undo is
                                    // left to the server.
                                    val r = remoteApi.matchUndo(s.url)
                                    if (!r.ok) throw IllegalStateException(r.message ?: "Undo failed")
                                    // The server's message is preferred as the status text, with a
                                    // fixed fallback when it returns none.
                                    statusState.value = r.message ?: "Last score canceled"
                                    lastErrorState.value = null
                                } catch (e: Exception) {
                                    // A failed undo shows its own fallback text.
                                    lastErrorState.value = e.message ?: "Undo failed"
                                }
                            }
                        }
                    )
                }

                // The admin figures are computed locally from cachedMatchesState on every
                // recomposition. No server call is made until the business day is changed.
                TabletScreen.ADMIN -> {
                    // Fee text is parsed with defaults. For example, "abc" or "" gives 100.0, "-5"
                    // gives 0.0 and "120.5" gives 120.5, while the text field itself keeps
                    // whatever was typed.
                    val adminTableSize10Fee = adminFee10Text.toDoubleOrNull()?.coerceAtLeast(0.0) ?: 100.0
                    // The second fee follows the same parsing, with 140.0 as its default.
                    val adminTableSize12Fee = adminFee12Text.toDoubleOrNull()?.coerceAtLeast(0.0) ?: 140.0
                    // Year text that does not parse, such as an empty field, is passed as null.
                    // The other filters are passed as typed, and computeAdminDashboardMetrics
                    // interprets them.
                    val adminMetrics = computeAdminDashboardMetrics(
                        matches = cachedMatches,
                        playerCount = players.size,
                        tableSizeFilter = adminTableFilter,
                        period = adminPeriod,
                        specificDate = adminSpecificDateText,
                        rangeStart = adminRangeStartText,
                        rangeEnd = adminRangeEndText,
                        month = adminMonth,
                        year = adminYearText.toIntOrNull(),
                        tableSize10Fee = adminTableSize10Fee,
                        tableSize12Fee = adminTableSize12Fee
                    )
                    // The date fields accept only digits and '-', up to 10 characters. For
                    // example, "12/34-56ab" becomes "1234-56". The year field keeps at most four
                    // digits, so "12a345" becomes "1234".
                    AdminDashboardScreen(
                        modifier = Modifier.fillMaxSize(),
                        metrics = adminMetrics,
                        period = adminPeriod,
                        onPeriodChange = { adminPeriodState.value = it },
                        language = tabletLanguage,
                        onLanguageChange = { tabletLanguageState.value = it },
                        specificDate = adminSpecificDateText,
                        onSpecificDateChange = { adminSpecificDateTextState.value = it.filter { ch -> ch.isDigit() || ch == '-' }.take(10) },
                        rangeStart = adminRangeStartText,
                        onRangeStartChange = { adminRangeStartTextState.value = it.filter { ch -> ch.isDigit() || ch == '-' }.take(10) },
                        rangeEnd = adminRangeEndText,
                        onRangeEndChange = { adminRangeEndTextState.value = it.filter { ch -> ch.isDigit() || ch == '-' }.take(10) },
                        month = adminMonth,
                        onMonthChange = { adminMonthState.value = it },
                        year = adminYearText,
                        onYearChange = { adminYearTextState.value = it.filter { ch -> ch.isDigit() }.take(4) },
                        tableSizeFilter = adminTableFilter,
                        onTableSizeFilterChange = { adminTableSizeFilterState.value = it },
                        businessDayStartMinutes = businessDayStartMinutes,
                        businessDayEndMinutes = businessDayEndMinutes,
                        onBusinessDayStartMinutesChange = { it ->
                            businessDayStartMinutesState.value = it
                            scope.launch {
                                // The new start value was stored before launch. If there is no
                                // server, or the update fails, the screen still shows it.
                                val s = serverState.value ?: return@launch
                                try {
                                    // The end time is read from its holder when the request runs,
                                    // so both times sent are the latest values.
                                    remoteApi.adminUpdateBusinessDay(
                                        serverUrl = s.url,
                                        startMinutes = it,
                                        endMinutes = businessDayEndMinutesState.value
                                    )
                                    // After the update, history is reloaded in the same order as
                                    // openRecentGames, so the cached matches and date view are
                                    // refreshed too.
                                    syncCachedHistory(s, cachedMatchesState)
                                    loadRecentDates(s, recentDatesState) { v -> selectedRecentDateState.value = v }
                                    loadDetailsByDate(s, selectedRecentDateState.value, dateMatchesState)
                                    // The status text goes through tabletT with the language
                                    // chosen at the time, so it follows the admin's language
                                    // setting.
                                    statusState.value = tabletT(tabletLanguageState.value, "Business day start updated")
                                    lastErrorState.value = null
                                } catch (e: Exception) {
                                    lastErrorState.value = e.message ?: "Failed to update business day"
                                }
                            }
                        },
                        onBusinessDayEndMinutesChange = { it ->
                            businessDayEndMinutesState.value = it
                            scope.launch {
                                // The end time follows the same path as the start time: it is
                                // stored first, then sent with the current start value.
                                val s = serverState.value ?: return@launch
                                try {
                                    // Both times are sent together in one update.
                                    remoteApi.adminUpdateBusinessDay(
                                        serverUrl = s.url,
                                        startMinutes = businessDayStartMinutesState.value,
                                        endMinutes = it
                                    )
                                    // The same three-step reload follows.
                                    syncCachedHistory(s, cachedMatchesState)
                                    loadRecentDates(s, recentDatesState) { v -> selectedRecentDateState.value = v }
                                    loadDetailsByDate(s, selectedRecentDateState.value, dateMatchesState)
                                    // The success status is translated, while error messages are
                                    // shown as they come.
                                    statusState.value = tabletT(tabletLanguageState.value, "Business day end updated")
                                    lastErrorState.value = null
                                } catch (e: Exception) {
                                    // A failure keeps the new end value on screen along with this
                                    // message.
                                    lastErrorState.value = e.message ?: "Failed to update business day"
                                }
                            }
                        },
                        tableSize10BaseFeePerHourMvr = adminFee10Text,
                        onTableSize10BaseFeePerHourMvrChange = { adminFee10TextState.value = it },
                        tableSize12BaseFeePerHourMvr = adminFee12Text,
                        onTableSize12BaseFeePerHourMvrChange = { adminFee12TextState.value = it },
                        onLock = {
                            adminUnlockedState.value = false
                            screenState.value = TabletScreen.HOME
                        }
                    )
                }
                else -> {}
            }
        }
    }
}
