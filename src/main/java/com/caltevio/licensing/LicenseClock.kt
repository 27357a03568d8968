/*
 * Produces a string that identifies the current boot of the device.
 */
package com.caltevio.licensing

import android.content.Context
import android.provider.Settings
import java.io.File

object LicenseClock {
    /**
     * Uses the boot counter first, then the kernel boot_id if it has UUID shape. A failure or a
     * mismatch yields an empty string.
     */
    fun bootId(context: Context): String = runCatching {
        val bootCount = Settings.Global.getInt(context.contentResolver, Settings.Global.BOOT_COUNT, -1)
        if (bootCount >= 0) return@runCatching "boot-$bootCount"
        File("/proc/sys/kernel/random/boot_id")
            .readText()
            .trim()
            .takeIf { it.matches(Regex("[a-fA-F0-9-]{36}")) }
            .orEmpty()
    }.getOrDefault("")
}
