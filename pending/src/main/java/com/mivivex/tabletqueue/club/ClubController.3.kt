package com.mivivex.tabletqueue.club

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

// This is one part of the ClubController class. It covers the website
// sharing actions (disconnect, pair, configure, publish and sync), the
// recovered-publication flow and the recording of table state.
// Members used here, declared in other parts:
// action(function, force, block: suspend () -> Unit)
// refresh()
// val webSharing: ClubWebSharing
class ClubController(
    val store: ClubStore,
    val licensing: TabletLicense,
    private val scope: CoroutineScope,
    private val pollEnabled: Boolean,
) {
    @Volatile
    private var generation = 0L
    private val webSyncLock = Mutex()

    private val _clubUnlocked = MutableStateFlow(false)
    private val _states = MutableStateFlow<Map<String, TableState>>(emptyMap())
    private val _message = MutableStateFlow("")
    fun disconnectWebsite(password: String, onDone: () -> Unit) = action(force = false) {
        // Holding the same lock as publishWebsite keeps a queued publish from syncing in the
        // middle of a disconnect.
        webSyncLock.withLock {
            webSharing.disconnect(password)
            licensing.reset()
            withContext(Dispatchers.Main) { onDone() }
        }
        _message.value = "Website disconnected. Your players, tables and history are kept."
    }

    fun pairWebsite(url: String, code: String, onDone: () -> Unit) = action(force = false) {
        webSyncLock.withLock {
            webSharing.pair(url, code)
            licensing.reset()
            licensing.refresh(true)
            // onDone runs before the first sync, so the caller is not kept waiting on the upload.
            withContext(Dispatchers.Main) { onDone() }
            webSharing.sync(store.snapshot(), true)
        }
        _message.value = "Website connected. Automatic synchronization is enabled."
    }

    fun websiteConfig(value: WebSharingConfig, onDone: () -> Unit = {}) = action(force = false) {
        webSharing.configure(value)
        licensing.reset()
        licensing.refresh(true)
        withContext(Dispatchers.Main) { onDone() }
        if (value.enabled) syncWebsite()
        _message.value =
            if (value.enabled) "Website sharing saved." else "Automatic website sharing paused."
    }

    private fun publishWebsite(force: Boolean = false): Job {
        // The generation is read before launch, so a publish launched before the generation
        // changes finds a mismatch under the lock and does nothing.
        val expectedGeneration = generation
        return scope.launch {
            try {
                webSyncLock.withLock {
                    // Publish only if nothing newer started since launch and online access is allowed.
                    if (
                        expectedGeneration == generation && (!pollEnabled || licensing.active.value) &&
                        licensing.gate.onlineAccessActive()
                    ) {
                        webSharing.sync(store.snapshot(), force)
                        refresh()
                    }
                }
            } catch (failure: CancellationException) {
                // Rethrown so cancelling the job still cancels it; the catch below would otherwise
                // swallow it.
                throw failure
            } catch (_: Exception) {
                // Publication failures are ignored.
            }
        }
    }

    fun allowRecoveredPublication(onDone: () -> Unit) = action {
        // A locked Club fails here, before the store is changed.
        require(_clubUnlocked.value) { "Unlock Club before resuming website publication." }
        store.allowRecoveredPublication()
        refresh()
        withContext(Dispatchers.Main) { onDone() }
        syncWebsite()
    }

    /**
     * Passes force = true to sync, while change-driven publishes pass false.
     */
    fun syncWebsite(): Job = publishWebsite(force = true)

    internal fun acceptTableState(table: ClubTable, state: TableState, historyChanged: Boolean = false) {
        _states.update { it + (table.id to state) }
        val changed = store.recordTableActivity(table, state)
        // The state flow is always updated, but a publish starts only when the store reports a
        // change or history changed.
        if (changed || historyChanged) publishWebsite()
    }
}
