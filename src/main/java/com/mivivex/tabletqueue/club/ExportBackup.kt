/*
 * Starts a normal backup export by launching backupExport with a suggested file name that includes
 * the club's current date from its preferences.
 */
package com.mivivex.tabletqueue.club

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

private class ExportBackup(
    private val backupExport: ManagedActivityResultLauncher<String, Uri?>,
    private val recoveryExport: MutableState<Boolean>,
    private val club: State<ClubSnapshot>,
) : () -> Unit {
    override fun invoke() {
        // ExportRecovery uses the same launcher but sets this flag to true, so the flag records
        // which kind of export is in flight.
        recoveryExport.value = false
        backupExport.launch("el-ocho-club-${club.value.preferences.today()}.json")
    }
}
