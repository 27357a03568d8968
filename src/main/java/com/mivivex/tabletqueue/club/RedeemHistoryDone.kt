/*
 * Wraps a no-argument callback that run invokes each time it is called.
 */
package com.mivivex.tabletqueue.club

internal class RedeemHistoryDone(
    private val onDone: () -> Unit
) {
    suspend fun run() = onDone()
}
