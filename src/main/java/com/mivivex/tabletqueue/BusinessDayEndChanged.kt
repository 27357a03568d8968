/*
 * Handles a new business-day end time by clamping the minutes and storing them locally at once. If
 * a server base URL is available, it then pushes the start/end window to the server and reloads
 * recent matches on a coroutine. Success sets a status in the tablet's language and clears the
 * error, while a failure in either call sets the error message.
 */
package com.mivivex.tabletqueue

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class BusinessDayEndChanged(
    private val scope: CoroutineScope,
    private val businessDayEndMinutes: MutableState<Int>,
    private val server: MutableState<DiscoveredServer?>,
    private val businessDayStartMinutes: MutableState<Int>,
    private val cachedMatches: MutableState<List<RemoteMatchHistory>>,
    private val selectedRecentDate: MutableState<String?>,
    private val recentDates: MutableState<List<String>>,
    private val dateMatches: MutableState<List<RemoteMatchHistory>>,
    private val tabletLanguage: MutableState<TabletLanguage>,
    private val status: MutableState<String>,
    private val lastError: MutableState<String?>,
) : (Int) -> Unit {

    override fun invoke(minutes: Int) {
        // 1439 is the last minute of the day (23:59)
        val normalized = minutes.coerceIn(0, 1439)

        // Stored before any network call, so the local value changes even with no server or a
        // failed update; e.g. 1500 is stored as 1439.
        businessDayEndMinutes.value = normalized

        val baseUrl = baseUrl(server) ?: return

        // The start time is read when the coroutine runs, and because runCatching wraps both
        // calls, the refresh runs only if the update did not throw.
        scope.launch {
            runCatching {
                LanApi.updateBusinessDayWindow(
                    baseUrl = baseUrl,
                    startMinutes = businessDayStartMinutes.value,
                    endMinutes = normalized,
                )

                refreshAllRecentMatches(
                    cachedMatches = cachedMatches,
                    selectedRecentDate = selectedRecentDate,
                    recentDates = recentDates,
                    dateMatches = dateMatches,
                    baseUrl = baseUrl,
                )
            }.onSuccess {
                status.value =
                    if (tabletLanguage.value == TabletLanguage.FR) {
                        "Fin du jour comptable a ${formatCutoffTime(normalized)}"
                    } else {
                        "Business day ends at ${formatCutoffTime(normalized)}"
                    }
                lastError.value = null
            }.onFailure {
                // Falls back to fixed English text when the exception has no message.
                lastError.value = it.message ?: "Failed to update business day"
            }
        }
    }
}
