/*
 * Click handler that forwards its eight captured values to exportAllBackup, unchanged and in
 * constructor order, so a button can take it as a plain () -> Unit callback. The launcher and
 * pendingBackupExportJson are passed on as they are, and the class keeps no state of its own.
 */
package com.mivivex.tabletqueue

import android.net.Uri

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope

private class ExportBackupClick(
    private val scope: CoroutineScope,
    private val server: MutableState<DiscoveredServer?>,
    private val players: MutableState<List<RemotePlayer>>,
    private val tournaments: MutableState<List<RemoteTournament>>,
    private val cachedMatches: MutableState<List<RemoteMatchHistory>>,
    private val backupExportLauncher: ManagedActivityResultLauncher<String, Uri?>,
    private val pendingBackupExportJson: MutableState<String?>,
    private val lastError: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        exportAllBackup(
            scope,
            server,
            players,
            tournaments,
            cachedMatches,
            backupExportLauncher,
            pendingBackupExportJson,
            lastError
        )
    }
}
