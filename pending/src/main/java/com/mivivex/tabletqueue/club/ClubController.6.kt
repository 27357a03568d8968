package com.mivivex.tabletqueue.club

import android.content.Context
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.sync.withLock

class ClubController(
    private val context: Context,
    private val apiClient: TabletApiClient = TabletApiClient(),
    private val developerDiscovery: DeveloperDiscovery = DeveloperDiscovery(),
) {
    private val store = ClubStore(context)
    private val tabletRecovery = TabletRecovery(context)
    private val licensing = TabletLicense(context, apiClient)
    private val languageSync = TabletLanguageSync(context, apiClient, developerDiscovery)
    private val pollEnabled = false

    private val _club = MutableStateFlow(store.snapshot())
    private val _states = MutableStateFlow<Map<String, TableState>>(emptyMap())

    // Runs one sync pass for a table under that table's lock; any failure is recorded
    // as the table's state message.
    suspend fun sync(table: ClubTable) {
        val mutex = lock(table)
        mutex.withLock {
            // Return inside withLock still releases the mutex, so a skipped pass never blocks the
            // next one for this table.
            if (tabletRecovery.pending || store.pairingPending(table) ||
                store.isTableRemoved(table.id)
            ) return
            try {
                val api = client(table)
                languageSync.sync(table, store.preferences().language, api)

                // With polling enabled, an inactive license or a disallowed table
                // stops the pass here.
                if (pollEnabled) {
                    if (!licensing.active.value || !tableAllowed(table)) return
                }
                syncBusinessHours(table, api)
                val rosterChanged = syncRoster(table, api)
                val historyChanged = syncHistory(table, api)
                val flushed = flushPending(table, api, false)
                // Confirmation is told whether history changed or pending items were flushed in
                // this pass.
                val confirmed = confirmTableState(table, api, historyChanged || flushed)
                val tournamentsChanged = syncClubTournaments(table, api)

                // Refresh also runs when the stored table no longer matches the published club
                // snapshot, even if no step reported a change.
                if (rosterChanged || confirmed ||
                    tournamentsChanged ||
                    store.table(table.id) !=
                    _club.value.tables.firstOrNull { it.id == table.id }
                ) refresh()
            } catch (e: CancellationException) {
                // Rethrown so cancelling the coroutine is not caught below and shown as a table
                // message.
                throw e
            } catch (e: Exception) {
                _states.update {
                    // A table with no recorded state starts from a default TableState before the
                    // error is written.
                    val current = it[table.id] ?: TableState()
                    it + (table.id to current.copy(
                        syncing = false,
                        message = e.message ?: "TV is offline",
                    ))
                }
            }
        }
    }
}
