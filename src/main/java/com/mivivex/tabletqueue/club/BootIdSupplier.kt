package com.mivivex.tabletqueue.club

import android.content.Context
import com.caltevio.licensing.LicenseClock

/** Supplies the current boot id for the given context. */
internal class BootIdSupplier(private val context: Context) : () -> String {
    /**
     * Calls LicenseClock.bootId on every invocation; this class keeps no value.
     */
    override fun invoke(): String = LicenseClock.bootId(context)
}
