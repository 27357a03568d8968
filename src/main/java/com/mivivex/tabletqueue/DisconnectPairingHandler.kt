/*
 * Wraps disconnectPairing in a no-argument callback that passes along the discovery flag, server,
 * connection flag, status and error states each time it runs.
 */
package com.mivivex.tabletqueue

import androidx.compose.runtime.MutableState

internal fun disconnectPairingHandler(
    pairingDiscoveryEnabled: MutableState<Boolean>,
    server: MutableState<DiscoveredServer?>,
    isLanConnected: MutableState<Boolean>,
    status: MutableState<String>,
    lastError: MutableState<String?>
): () -> Unit {
    return {
        disconnectPairing(pairingDiscoveryEnabled, server, isLanConnected, status, lastError)
    }
}
