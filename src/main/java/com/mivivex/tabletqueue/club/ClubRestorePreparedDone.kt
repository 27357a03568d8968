/*
 * Suspending CoroutineScope extension that calls onDone directly; it never suspends.
 */
package com.mivivex.tabletqueue.club

import kotlinx.coroutines.CoroutineScope

private suspend fun CoroutineScope.clubRestorePreparedDone(onDone: () -> Unit) =
    onDone()
