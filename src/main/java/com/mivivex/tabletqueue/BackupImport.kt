/*
 * Reads the chosen document as trimmed UTF-8 text, hands it to LanApi.importBackupJson, and
 * reports the outcome through two Compose states: on success, a summary of the returned import
 * counts in status with lastError cleared; on any thrown failure, its message in lastError.
 */
package com.mivivex.tabletqueue

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState

internal suspend fun importBackup(
    context: Context,
    uri: Uri,
    url: String,
    status: MutableState<String>,
    lastError: MutableState<String?>,
) {
    runCatching {
        // A null stream becomes an empty string, so the blank check below rejects it.
        val text = context.contentResolver.openInputStream(uri)
            ?.bufferedReader(Charsets.UTF_8)
            ?.use { it.readText() }
            ?.trim()
            .orEmpty()
        check(text.isNotBlank()) { "Selected file is empty" }
        LanApi.importBackupJson(url, text, "all")
    }.onSuccess { json ->
        status.value = "Backup imported"
        val players = json.optInt("players_imported", 0)
        val games = json.optInt("matches_imported", 0)
        val tournaments = json.optInt("tournaments_imported", 0)
        val tournamentMatches = json.optInt("tournament_matches_imported", 0)
        lastError.value = null
        status.value = "Import complete: $players players, $games games, $tournaments tournaments, $tournamentMatches bracket matches"
    }.onFailure { error ->
        lastError.value = error.message ?: "Import failed"
    }
}
