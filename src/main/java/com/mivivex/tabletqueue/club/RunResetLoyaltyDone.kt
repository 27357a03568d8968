/*
 * Calls the callback at once on the current thread, ignoring the receiver scope.
 */
package com.mivivex.tabletqueue.club

import kotlinx.coroutines.CoroutineScope

private fun CoroutineScope.runResetLoyaltyDone(onDone: () -> Unit) {
    onDone()
}
