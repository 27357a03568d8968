/*
 * Builds an action that raises the reconnect flag, refills the identifier from controller web
 * sharing and empties the code.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.runtime.MutableState

internal fun websiteSharingReconnectAction(
    controller: ClubController,
    reconnect: MutableState<Boolean>,
    identifier: MutableState<String>,
    code: MutableState<String>
): () -> Unit = {
    reconnect.value = true
    identifier.value = controller.webSharing.accountIdentifier()
    code.value = ""
}
