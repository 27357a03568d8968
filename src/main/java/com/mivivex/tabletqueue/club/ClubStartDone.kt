/*
 * Suspending CoroutineScope extension that invokes onDone once on the calling coroutine.
 */
package com.mivivex.tabletqueue.club

import kotlinx.coroutines.CoroutineScope

private suspend fun CoroutineScope.clubStartDone(onDone: () -> Unit) {
    onDone()
}
