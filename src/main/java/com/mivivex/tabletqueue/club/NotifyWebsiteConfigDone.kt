package com.mivivex.tabletqueue.club

import kotlinx.coroutines.CoroutineScope

// Default completion callback for the website configuration; does nothing.
internal val websiteConfigDefaultDone: () -> Unit = {}

/**
 * Calls onDone inline in the calling coroutine; nothing is launched.
 */
private suspend fun CoroutineScope.notifyWebsiteConfigDone(onDone: () -> Unit): Unit = onDone()
