/*
 * Returns an action that only sets the show-disconnect flag to true.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.runtime.MutableState

internal fun websiteSharingShowDisconnectAction(
    showDisconnect: MutableState<Boolean>
): () -> Unit = {
    showDisconnect.value = true
}
