/*
 * Wraps the pairing-code apply step as a no-argument callback that holds all the Compose state it
 * needs, so it can be passed wherever a `() -> Unit` is expected. On invoke it reads the current
 * entry from `pairingCodeInput` and hands it, with every held state, to `applyPairingCode`, which
 * does the work.
 */
package com.mivivex.tabletqueue

import android.content.SharedPreferences
import androidx.compose.runtime.MutableState

internal class ApplyPairingCodeAction(
    private val pairingCodeInput: MutableState<String>,
    private val cachePrefs: SharedPreferences,
    private val pairingCode: MutableState<String>,
    private val isLanConnected: MutableState<Boolean>,
    private val server: MutableState<DiscoveredServer?>,
    private val status: MutableState<String>,
    private val lastError: MutableState<String?>,
    private val pairingDiscoveryEnabled: MutableState<Boolean>,
    private val pairingApplyNonce: MutableState<Int>,
) : () -> Unit {
    override fun invoke() {
        // `rawInput` is read at call time, so each invocation uses what the input field holds
        // then, not its value when the action was built.
        applyPairingCode(
            cachePrefs       = cachePrefs,
            pairingCode      = pairingCode,
            isLanConnected   = isLanConnected,
            server           = server,
            status           = status,
            lastError        = lastError,
            pairingCodeInput = pairingCodeInput,
            discoveryEnabled = pairingDiscoveryEnabled,
            applyNonce       = pairingApplyNonce,
            rawInput         = readPairingCodeInput(pairingCodeInput),
        )
    }
}
