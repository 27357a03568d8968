/*
 * Keeps one raw text snapshot in no-backup storage through AtomicFile, so a failed save restores
 * the earlier content.
 */
package com.mivivex.tabletqueue.club

import android.content.Context
import android.util.AtomicFile
import java.io.File

class ClubRestoreRecovery(context: Context) {
    private val file = AtomicFile(File(context.noBackupFilesDir, "club-before-restore.json"))

    /**
     * Also counts the .bak file that AtomicFile leaves during an unfinished write.
     */
    fun exists(): Boolean = file.baseFile.exists() || File("${file.baseFile.path}.bak").exists()

    fun read(): String = file.openRead().bufferedReader().use { it.readText() }

    fun save(raw: String) {
        val output = file.startWrite()
        try {
            output.write(raw.toByteArray())
            file.finishWrite(output)
        } catch (e: Exception) {
            file.failWrite(output)
            throw e
        }
    }
}
