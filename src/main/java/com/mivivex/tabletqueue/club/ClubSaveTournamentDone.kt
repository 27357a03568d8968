/*
 * Suspending CoroutineScope extension that calls onDone once and returns its Unit result.
 */
package com.mivivex.tabletqueue.club

import kotlinx.coroutines.CoroutineScope

private suspend fun CoroutineScope.clubSaveTournamentDone(onDone: () -> Unit) =
    onDone()
