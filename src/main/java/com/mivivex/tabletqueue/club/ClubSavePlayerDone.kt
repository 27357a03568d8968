/*
 * Suspending CoroutineScope extension that invokes the callback once, with no suspension point.
 */
package com.mivivex.tabletqueue.club

import kotlinx.coroutines.CoroutineScope

private suspend fun CoroutineScope.clubSavePlayerDone(onDone: () -> Unit) = onDone()
