/*
 * Click handler that passes its Array<String>-input result launcher to importAllBackup and holds
 * no other state.
 */
package com.mivivex.tabletqueue

import android.net.Uri

import androidx.activity.compose.ManagedActivityResultLauncher

private class ImportBackupClick(
    private val backupImportLauncher: ManagedActivityResultLauncher<Array<String>, Uri?>
) : () -> Unit {
    override fun invoke() {
        importAllBackup(backupImportLauncher)
    }
}
