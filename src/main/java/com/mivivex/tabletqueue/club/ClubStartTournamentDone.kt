/*
 * Suspending CoroutineScope extension that calls the callback immediately, never suspending
 * itself.
 */
package com.mivivex.tabletqueue.club

import kotlinx.coroutines.CoroutineScope

private suspend fun CoroutineScope.clubStartTournamentDone(onDone: () -> Unit) =
    onDone()
