/*
 * Holds the root's small state helpers and the calls that move data between the tablet and a LAN
 * server through LanApi. Each function takes the MutableState holders it touches, so results land
 * directly in the caller's UI state. Network work either runs as a suspend function in the
 * caller's coroutine or is launched on the given scope. In the launched case, runCatching turns
 * failures into a lastError message or a silent no-op. Without a server, the recent-games
 * functions fall back on cachedMatches, which every recent-matches fetch here merges into.
 */
package com.mivivex.tabletqueue

import android.content.SharedPreferences
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// State helpers of the root's handler classes.
internal fun tabletRootBaseUrl(server: MutableState<DiscoveredServer?>): String? = baseUrl(server.value)
internal fun currentSession(session: MutableState<SessionState>): SessionState = session.value
internal fun readSessionState(session: MutableState<SessionState>): SessionState = session.value
internal fun tabletRootSession(session: MutableState<SessionState>): SessionState = session.value
internal fun currentLive(live: MutableState<LiveState>): LiveState = live.value
internal fun readLiveState(live: MutableState<LiveState>): LiveState = live.value
internal fun readPairingCodeInput(input: MutableState<String>): String = input.value
internal fun readSelectedTournamentMatchId(id: MutableState<Long?>): Long? = id.value
internal fun <T> setLastError(state: MutableState<T>, value: T) { state.value = value }
internal fun <T> setStatus(state: MutableState<T>, value: T) { state.value = value }
internal fun <T> setScreen(state: MutableState<T>, value: T) { state.value = value }
internal fun <T> setSessionMatches(state: MutableState<T>, value: T) { state.value = value }
internal fun <T> setAdminPeriod(state: MutableState<T>, value: T) { state.value = value }
internal fun <T> setSelectedRecentTableSize(state: MutableState<T>, value: T) { state.value = value }
internal fun <T> setEditingTournamentId(state: MutableState<T>, value: T) { state.value = value }
internal fun <T> setTournamentName(state: MutableState<T>, value: T) { state.value = value }
internal fun <T> setTournamentSetsTotal(state: MutableState<T>, value: T) { state.value = value }
internal fun <T> setTournamentPlayerCount(state: MutableState<T>, value: T) { state.value = value }
internal fun <T> setTournamentCandidate(state: MutableState<T>, value: T) { state.value = value }
internal fun <T> setSelectedTournamentId(state: MutableState<T>, value: T) { state.value = value }
internal fun <T> setSelectedTournamentMatchId(state: MutableState<T>, value: T) { state.value = value }

internal fun playerNameOf(players: MutableState<List<RemotePlayer>>, id: Long): String? = players.value.firstOrNull { it.id == id }?.name
/**
 * Splits minutes since midnight into two-digit hours and minutes: 545 gives 09:05 and 0 gives
 * 00:00. Values are not wrapped, so 1500 gives 25:00.
 */
internal fun formatCutoffTime(minutes: Int): String = "%02d:%02d".format(minutes / 60, minutes % 60)
/**
 * Trims and lowercases the input, then keeps only the two known sizes. For example, " 10FT "
 * becomes 10ft, while 9ft or an empty string becomes all.
 */
internal fun normalizeTableSizeFilter(raw: String): String = raw.trim().lowercase().takeIf { it == "10ft" || it == "12ft" } ?: "all"
// A data: image cannot be edited as text, so its field starts empty.
internal fun String?.toEditableAvatarUri(): String = if (this == null || startsWith("data:image/")) "" else this
internal fun isPlayableTournamentMatch(match: RemoteTournamentBracketMatch): Boolean =
    match.player1Id != null && match.player2Id != null && match.winnerPlayerId == null

// Newly fetched rows replace cached rows with the same id.
internal fun mergeCachedMatches(cachedMatches: MutableState<List<RemoteMatchHistory>>, matches: List<RemoteMatchHistory>) {
    // Fetched rows are put first and distinctBy keeps the first row per id. With cached ids [1, 2]
    // and fetched ids [2, 3], the result is 2 (fetched), 3, 1.
    cachedMatches.value = (matches + cachedMatches.value).distinctBy { it.id }
}

/**
 * Passes 5000 to fetchRecentMatches as given. Nothing here catches, so any exception from the
 * fetch reaches the caller.
 */
internal suspend fun syncCachedHistory(s: DiscoveredServer, cachedMatches: MutableState<List<RemoteMatchHistory>>) =
    mergeCachedMatches(cachedMatches, LanApi.fetchRecentMatches(s.url, 5000))

// The newest date is selected.
internal suspend fun loadRecentDates(s: DiscoveredServer, recentDates: MutableState<List<String>>, onSelect: (String?) -> Unit) {
    // Dates are ordered as strings in descending order. When the list is empty, onSelect receives
    // null.
    recentDates.value = LanApi.fetchMatchDates(s.url).sortedDescending()
    onSelect(recentDates.value.firstOrNull())
}

internal suspend fun loadDetailsByDate(s: DiscoveredServer, date: String?, dateMatches: MutableState<List<RemoteMatchHistory>>) {
    dateMatches.value = if (date == null) emptyList() else LanApi.fetchMatchesByDate(s.url, date).sortedWith(LoadDateMatchesStartTimeDescComparator<Any>())
}

internal fun syncPlayers(s: DiscoveredServer, players: MutableState<List<RemotePlayer>>, scope: CoroutineScope) {
    // The request runs on the given scope. A failure is swallowed, leaving the list as it was and
    // showing no error.
    scope.launch { runCatching { players.value = LanApi.fetchPlayers(s.url) } }
}

internal suspend fun refreshAllRecentMatches(
    cachedMatches: MutableState<List<RemoteMatchHistory>>,
    selectedRecentDate: MutableState<String?>,
    recentDates: MutableState<List<String>>,
    dateMatches: MutableState<List<RemoteMatchHistory>>,
    baseUrl: String,
) {
    // The three requests run in order, and each result is written as soon as it arrives. If one
    // throws, the later ones are skipped and the exception reaches the caller, with earlier writes
    // kept.
    mergeCachedMatches(cachedMatches, LanApi.fetchRecentMatches(baseUrl, 5000))
    recentDates.value = LanApi.fetchMatchDates(baseUrl).sortedDescending()
    // The current date stays selected while it is still in the list. Otherwise the newest date
    // takes its place, or null when there are none.
    if (selectedRecentDate.value !in recentDates.value) selectedRecentDate.value = recentDates.value.firstOrNull()
    dateMatches.value = selectedRecentDate.value?.let { LanApi.fetchMatchesByDate(baseUrl, it) }.orEmpty().sortedWith(LoadDateMatchesStartTimeDescComparator<Any>())
}

// Without a server the recent-games lists come from the cached matches.
internal fun applyRecentGamesFromCache(
    selectedRecentDate: MutableState<String?>,
    cachedMatches: MutableState<List<RemoteMatchHistory>>,
    recentDates: MutableState<List<String>>,
    dateMatches: MutableState<List<RemoteMatchHistory>>,
) {
    recentDates.value = cachedMatches.value.map(OpenRecentGamesDateOf).filter(OpenRecentGamesNonBlankDateFilter).distinct().sortedDescending()
    if (selectedRecentDate.value !in recentDates.value) selectedRecentDate.value = recentDates.value.firstOrNull()
    // Only cached rows whose date equals the selection are kept, so the list matches the date
    // shown.
    dateMatches.value = cachedMatches.value.filter { it.date == selectedRecentDate.value }.sortedWith(OpenRecentGamesStartTimeDescComparator<Any>())
}

internal fun openRecentGames(
    scope: CoroutineScope,
    screen: MutableState<TabletScreen>,
    server: MutableState<DiscoveredServer?>,
    selectedRecentDate: MutableState<String?>,
    cachedMatches: MutableState<List<RemoteMatchHistory>>,
    recentDates: MutableState<List<String>>,
    dateMatches: MutableState<List<RemoteMatchHistory>>,
    lastError: MutableState<String?>,
) {
    // The screen switches first, so it opens at once with whatever lists it already holds while
    // any refresh runs.
    screen.value = TabletScreen.RECENT_GAMES
    // With no server URL, the cache fills the lists synchronously and the function returns without
    // starting a coroutine.
    val url = baseUrl(server) ?: return applyRecentGamesFromCache(selectedRecentDate, cachedMatches, recentDates, dateMatches)
    scope.launch {
        // Success clears lastError. A failure shows its message, or the fallback text when the
        // exception has none.
        runCatching { refreshAllRecentMatches(cachedMatches, selectedRecentDate, recentDates, dateMatches, url) }
            .onSuccess { lastError.value = null }
            .onFailure { lastError.value = it.message ?: "Failed to sync from database" }
    }
}

internal fun loadDateMatches(
    scope: CoroutineScope,
    server: MutableState<DiscoveredServer?>,
    cachedMatches: MutableState<List<RemoteMatchHistory>>,
    dateMatches: MutableState<List<RemoteMatchHistory>>,
    selectedRecentDate: MutableState<String?>,
    screen: MutableState<TabletScreen>,
    lastError: MutableState<String?>,
    date: String,
    openScreen: Boolean,
) {
    // The selection changes at once, before any rows are loaded.
    selectedRecentDate.value = date
    if (openScreen) screen.value = TabletScreen.RECENT_GAMES
    val url = baseUrl(server)
    if (url == null) {
        dateMatches.value = cachedMatches.value.filter { it.date == date }.sortedWith(LoadDateMatchesSecondStartTimeDescComparator<Any>())
        return
    }
    scope.launch {
        runCatching { LanApi.fetchMatchesByDate(url, date).sortedWith(LoadDateMatchesStartTimeDescComparator<Any>()) }
            .onSuccess { dateMatches.value = it; lastError.value = null }
            .onFailure { lastError.value = it.message ?: "Failed to load games" }
    }
}

internal fun loadTournamentDetail(
    scope: CoroutineScope,
    server: MutableState<DiscoveredServer?>,
    selectedTournamentId: MutableState<Long?>,
    selectedTournamentDetail: MutableState<RemoteTournamentDetail?>,
    session: MutableState<SessionState>,
    selectedTournamentMatchId: MutableState<Long?>,
    lastError: MutableState<String?>,
    tournamentId: Long,
    isSelectedSession: Boolean,
) {
    val url = baseUrl(server) ?: return
    scope.launch {
        runCatching { LanApi.fetchTournamentDetail(url, tournamentId) }
            .onSuccess { detail ->
                selectedTournamentId.value = tournamentId
                // The id and the detail are written together, and only after the fetch succeeds,
                // so a failed load keeps the previous tournament selected.
                selectedTournamentDetail.value = detail
                // The session's own match is selected when it plays this tournament.
                if (isSelectedSession) selectedTournamentMatchId.value = session.value.tournamentMatchId
                lastError.value = null
            }
            .onFailure { lastError.value = it.message ?: "Failed to load tournament" }
    }
}

// Sends the local queue order with the current players.
internal fun syncQueue(
    scope: CoroutineScope,
    server: MutableState<DiscoveredServer?>,
    queue: SnapshotStateList<Long>,
    session: MutableState<SessionState>,
    status: MutableState<String>,
    lastError: MutableState<String?>,
) {
    val url = baseUrl(server) ?: return
    // The queue is copied before the coroutine starts, so edits made while the request is in
    // flight are not sent. The two player ids, by contrast, are read from the session when the
    // request runs.
    val ids = queue.toList()
    scope.launch {
        runCatching { LanApi.updateSession(url, session.value.player1Id, session.value.player2Id, ids) }
            .onSuccess { status.value = "Queue updated"; lastError.value = null }
            .onFailure { lastError.value = it.message ?: "Failed to update queue" }
    }
}

internal fun applyPairingCode(
    cachePrefs: SharedPreferences,
    pairingCode: MutableState<String>,
    isLanConnected: MutableState<Boolean>,
    server: MutableState<DiscoveredServer?>,
    status: MutableState<String>,
    lastError: MutableState<String?>,
    pairingCodeInput: MutableState<String>,
    discoveryEnabled: MutableState<Boolean>,
    applyNonce: MutableState<Int>,
    rawInput: String,
) {
    val entered = rawInput.trim()
    // After trimming, only five characters that are all digits are accepted. " 12345 " passes as
    // 12345, while 1234 or 12a45 set the error and change nothing else.
    if (entered.length != 5 || !entered.all { it.isDigit() }) {
        lastError.value = "Pairing code must be exactly 5 digits"
        return
    }
    pairingCodeInput.value = entered
    pairingCode.value = entered
    cachePrefs.edit().putString("pairing_code", entered).apply()
    // Any current server is dropped and the LAN flag is cleared, so no connection made under the
    // previous code remains marked as current.
    server.value = null
    isLanConnected.value = false
    status.value = "Pairing code saved"
    lastError.value = null
    discoveryEnabled.value = true
    // Discovery is switched on, and the nonce is bumped on every accepted call, even when the code
    // is unchanged. Anything keyed on the nonce therefore sees a new value.
    applyNonce.value += 1
}

internal fun disconnectPairing(
    discoveryEnabled: MutableState<Boolean>,
    server: MutableState<DiscoveredServer?>,
    isLanConnected: MutableState<Boolean>,
    status: MutableState<String>,
    lastError: MutableState<String?>,
) {
    // Turns discovery off and clears the server, but keeps the saved pairing code and the input
    // text.
    discoveryEnabled.value = false
    server.value = null
    isLanConnected.value = false
    status.value = "Disconnected"
    lastError.value = null
}

internal fun exportAllBackup(
    scope: CoroutineScope,
    server: MutableState<DiscoveredServer?>,
    players: MutableState<List<RemotePlayer>>,
    tournaments: MutableState<List<RemoteTournament>>,
    cachedMatches: MutableState<List<RemoteMatchHistory>>,
    backupExportLauncher: ManagedActivityResultLauncher<String, Uri?>,
    pendingBackupExportJson: MutableState<String?>,
    lastError: MutableState<String?>,
) {
    // The player check comes first, so an empty player list reports an error before the server URL
    // is even looked at.
    if (players.value.isEmpty()) {
        lastError.value = "No players to backup"
        return
    }
    val url = baseUrl(server) ?: return
    scope.launch {
        runCatching { LanApi.exportBackupJson(url) }
            .onSuccess {
                // The JSON is stored in pendingBackupExportJson before the launcher starts, so it
                // is already set when the launcher's result comes back.
                pendingBackupExportJson.value = it
                backupExportLauncher.launch("anti-hash-db-backup-${System.currentTimeMillis()}.json")
                lastError.value = null
            }
            .onFailure { lastError.value = it.message ?: "Backup failed" }
    }
}

internal fun importAllBackup(backupImportLauncher: ManagedActivityResultLauncher<Array<String>, Uri?>) =
    backupImportLauncher.launch(arrayOf("application/json", "text/plain"))

internal suspend fun runTournamentCreate(
    baseUrl: String,
    tournament: RemoteTournament,
    tournamentSlots: SnapshotStateList<Long>,
    selectedTournamentId: MutableState<Long?>,
    selectedTournamentDetail: MutableState<RemoteTournamentDetail?>,
    selectedTournamentMatchId: MutableState<Long?>,
    editingTournamentId: MutableState<Long?>,
    tournamentName: MutableState<String>,
    tournamentPlayerCount: MutableState<Int>,
    tournamentSetsTotal: MutableState<Int>,
    tournamentCandidate: MutableState<Long?>,
    status: MutableState<String>,
    lastError: MutableState<String?>,
) {
    // A null id is passed to upsertTournament. The name, player count and sets come from the
    // tournament argument rather than the form holders, which are reset only afterwards.
    runCatching { LanApi.upsertTournament(baseUrl, null, tournament.name, tournament.playerCount, tournament.setsTotal, tournamentSlots.toList()) }
        .onSuccess {
            // On success, the form is reset through TournamentFormReset and the selected
            // tournament, detail and match are all cleared. On failure, the form and the selection
            // stay as they were.
            TournamentFormReset(tournamentSlots, editingTournamentId, tournamentName, tournamentSetsTotal, tournamentPlayerCount, tournamentCandidate)()
            selectedTournamentId.value = null
            selectedTournamentDetail.value = null
            selectedTournamentMatchId.value = null
            status.value = "Tournament created"
            lastError.value = null
        }
        .onFailure { lastError.value = it.message ?: "Failed to create tournament" }
}
