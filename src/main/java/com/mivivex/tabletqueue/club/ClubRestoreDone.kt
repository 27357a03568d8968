/*
 * Suspending CoroutineScope extension that runs the callback inline, never suspending itself.
 */
package com.mivivex.tabletqueue.club

import kotlinx.coroutines.CoroutineScope

private suspend fun CoroutineScope.clubRestoreDone(onDone: () -> Unit) = onDone()
