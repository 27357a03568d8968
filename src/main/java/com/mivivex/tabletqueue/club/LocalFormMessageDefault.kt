/*
 * Zero-argument function that always returns null, meaning no form message.
 */
package com.mivivex.tabletqueue.club

import kotlin.jvm.internal.Lambda

internal object LocalFormMessageDefault : Lambda<String?>(0), Function0<String?> {
    override fun invoke(): String? = null
}
