/*
 * Returns a callback that clamps a new business-day start in minutes and stores it locally at
 * once. When a server base URL is known, it then sends that start together with the current end in
 * a coroutine and reloads recent matches. Success sets a French or English status and clears
 * lastError, while any failure only sets lastError.
 */
package com.mivivex.tabletqueue

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal fun businessDayStartHandler(
    scope: CoroutineScope,
    businessDayStartMinutes: MutableState<Int>,
    server: MutableState<DiscoveredServer?>,
    businessDayEndMinutes: MutableState<Int>,
    cachedMatches: MutableState<List<RemoteMatchHistory>>,
    selectedRecentDate: MutableState<String?>,
    recentDates: MutableState<List<String>>,
    dateMatches: MutableState<List<RemoteMatchHistory>>,
    tabletLanguage: MutableState<TabletLanguage>,
    status: MutableState<String>,
    lastError: MutableState<String?>
): (Int) -> Unit {
    return {
        // Keep the value within the minutes of one day (00:00 to 23:59).
        val clamped = it.coerceIn(0, 1439)
        businessDayStartMinutes.value = clamped
        val url = baseUrl(server)
        // With no base URL, only the local value changes and nothing is sent.
        if (url != null) {
            scope.launch {
                runCatching {
                    LanApi.updateBusinessDayWindow(url, clamped, businessDayEndMinutes.value)
                    // The reload runs only after the update returns, and an exception from either
                    // step skips the rest and lands in onFailure.
                    refreshAllRecentMatches(cachedMatches, selectedRecentDate, recentDates, dateMatches, url)
                }.onSuccess {
                    status.value =
                        if (tabletLanguage.value == TabletLanguage.FR) {
                            "Debut du jour comptable a ${formatCutoffTime(clamped)}"
                        } else {
                            "Business day starts at ${formatCutoffTime(clamped)}"
                        }
                    lastError.value = null
                }.onFailure {
                    lastError.value = it.message ?: "Failed to update business day"
                }
            }
        }
    }
}
