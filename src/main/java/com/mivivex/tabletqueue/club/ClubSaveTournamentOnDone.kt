/*
 * Suspending CoroutineScope extension with a block body that calls the callback once.
 */
package com.mivivex.tabletqueue.club

import kotlinx.coroutines.CoroutineScope

private suspend fun CoroutineScope.saveTournamentDone(
    onDone: () -> Unit,
) {
    onDone()
}
