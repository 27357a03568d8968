/*
 * Starts a recovery export through the same launcher as ExportBackup, with a recovery-specific
 * file name that includes today's date.
 */
package com.mivivex.tabletqueue.club

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

private class ExportRecovery(
    private val backupExport: ManagedActivityResultLauncher<String, Uri?>,
    private val recoveryExport: MutableState<Boolean>,
    private val club: State<ClubSnapshot>,
) : () -> Unit {
    override fun invoke() {
        // The flag has to be set before launch, so it already says recovery when the shared
        // launcher's result comes back.
        recoveryExport.value = true
        backupExport.launch("el-ocho-recovery-${club.value.preferences.today()}.json")
    }
}
