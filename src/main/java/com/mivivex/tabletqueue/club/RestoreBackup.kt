/*
 * Launches the restore file picker and offers documents with the JSON and plain-text MIME types.
 */
package com.mivivex.tabletqueue.club

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher

private class RestoreBackup(
    private val backupRestore: ManagedActivityResultLauncher<Array<String>, Uri?>,
) : () -> Unit {
    override fun invoke() {
        backupRestore.launch(arrayOf("application/json", "text/plain"))
    }
}
