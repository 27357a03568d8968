package com.mivivex.tabletqueue.club

import com.caltevio.licensing.ProductPackage
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope
import kotlinx.coroutines.withContext
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.json.JSONObject

class ClubController(
    val store: ClubStore,
    private val tabletRecovery: TabletRecovery,
    private val transport: TableTransport,
    private val scope: CoroutineScope,
    val licensing: TabletLicense,
    internal val pollEnabled: Boolean,
    val webSharing: ClubWebSharing,
) {
    private val events = Channel<ClubEvent>(Channel.UNLIMITED)
    /**
     * Conflated, so repeated signals collapse into one and trySend never fails for lack of room.
     */
    internal val backupSignals = Channel<Unit>(Channel.CONFLATED)
    /**
     * Serialises all actions: one block runs at a time, and the busy flag covers the whole queue
     * of waiting actions.
     */
    private val actions = Mutex()
    private val tableLocks = ConcurrentHashMap<String, Mutex>()

    /**
     * Passes the generation as a lambda so connections always read its current value, not the
     * value at construction.
     */
    internal val connections = TableConnections(scope, licensing, transport, store, events, { generation })

    private val _clubUnlocked = MutableStateFlow(false)
    internal val _club = MutableStateFlow<ClubSnapshot?>(null)
    private val _pending = MutableStateFlow<List<PendingCommand>>(emptyList())
    internal val _states = MutableStateFlow<Map<String, TableState>>(emptyMap())
    internal val _message = MutableStateFlow<String?>(null)
    val message: StateFlow<String?> = _message
    private val _busy = MutableStateFlow(false)
    private val _lastActionFailed = MutableStateFlow(false)
    @Volatile private var generation = 0L

    internal fun requireTable(table: ClubTable) {
        require(!store.isTableRemoved(table.id)) {
            "This table was removed. Pair it again under Tables."
        }
        require(!store.pairingPending(table)) {
            "Pairing was interrupted. Enter the TV's current pair code again."
        }
        require(tableAllowed(table)) {
            "This table is paused by your package. Choose an active table in Package settings or upgrade."
        }
    }

    private fun requireTournaments() {
        require(packageAccess.tournaments) { "Tournaments are available with Club and above." }
    }

    // Writes (requests with a body) are checked against the table and package before they are sent.
    internal fun client(table: ClubTable): TableApi {
        val base = connections.client(table)
        return object : TableApi {
            override suspend fun request(path: String, body: JSONObject?): JSONObject {
                // Reads (no body) are sent without any table or package check.
                if (body != null) {
                    requireTable(table)
                    if (path.startsWith("/tournaments")) {
                        requireTournaments()
                    }
                    if (path == "/venue/queue" && !packageAccess.tabletQueue) {
                        throw IllegalArgumentException("The waiting queue is available with Club and above.")
                    }
                }
                return base.request(path, body)
            }
        }
    }

    fun choosePlanTables(ids: Set<String>) = action {
        require(_clubUnlocked.value) { "Unlock Club before changing active tables." }
        // Every id must name a current table. An empty set passes.
        require(ids.all { id -> store.snapshot().tables.any { it.id == id } })
        // A null limit means the package has no table limit.
        packageAccess.tableLimit?.let { limit ->
            require(ids.size <= limit) { "Your package table limit has been reached." }
        }
        store.savePlanTables(ids)
        licensing.refresh(true)
        refresh()
        // If the license gate did not adopt the new selection, the selection stays saved locally
        // but no connections are changed.
        if (licensing.gate.productPackage != ProductPackage.UNLIMITED && ids != licensing.gate.allowedTableIds) {
            _message.value = "Selection saved. Connect to the internet to apply it."
            return@action
        }
        licensing.heartbeat()
        supervisorScope {
            ensureConnections()
            ids.forEach { id ->
                scope.launch {
                    requireNotNull(store.snapshot().tables.firstOrNull { it.id == id }) { "Table is no longer available." }
                    waitUntil { client(store.snapshot().tables.first { table -> table.id == id }).snapshot().getJSONObject("table_state").getString("status") == "prepared" }
                }
            }
            store.snapshot().tables.filterNot { ids.contains(it.id) }.forEach { listener -> client(listener).clearState() }
        }
        val active = store.snapshot().tables.filter { ids.contains(it.id) }
        // Only the first selected table that is not online decides the failure message.
        val failed = active.firstOrNull { _states.value[it.id]?.online != true }
        if (failed != null) {
            _lastActionFailed.value = true
            _message.value = _states.value[failed.id]?.error ?: "Keep the selected TV app open and reconnect this table."
        } else _message.value = "Active tables updated."
    }

    internal fun lock(table: ClubTable) = tableLocks.getOrPut(table.id) { Mutex() }

    // Without the loyalty feature in the package, loyalty is shown as switched off.
    internal fun refresh() {
        val stored = store.snapshot()
        _club.value = if (!packageAccess.loyalty) stored.copy(preferences = stored.preferences.copy(loyaltyEnabled = false)) else stored
        _pending.value = store.pending()
    }

    private fun action(onError: ((String) -> Unit)? = null, requireLicense: Boolean = true, block: suspend () -> Unit) {
        // The generation is read when the action is requested, not when it runs, so an action
        // queued before club data changed fails the check below instead of acting on stale data.
        val startGeneration = generation
        scope.launch {
            actions.withLock {
                _busy.value = true
                _message.value = null
                _lastActionFailed.value = false
                try {
                    if (requireLicense) {
                        require(!webSharing.sessionReplaced()) { "This account signed in on another tablet. Open Activation to sign in again." }
                        require(!tabletRecovery.pending) { "Sign-in is still completing. Open Activation and try again." }
                    }
                    // The license check applies only when polling is enabled.
                    if (requireLicense && pollEnabled && !licensing.active.value) {
                        throw IllegalArgumentException("Active CueDesk app access is required.")
                    }
                    require(startGeneration == generation) { "Club data changed. Open this screen again before continuing." }
                    block()
                    refresh()
                } catch (error: CancellationException) {
                    // Cancellation is rethrown so a cancelled scope ends the action quietly
                    // instead of showing it as a failed action.
                    throw error
                } catch (error: Exception) {
                    // A missing error message falls back to generic text before being made safe
                    // for display.
                    val safeMessage = safeUiMessage(error.message ?: "Could not complete this action.")
                    _lastActionFailed.value = true
                    _message.value = safeMessage
                    // Refreshes after a failure too, so the screen matches what the store actually
                    // holds.
                    refresh()
                    // The callback runs on the main thread.
                    onError?.let { report -> withContext(Dispatchers.Main) { report(safeMessage) } }
                } finally {
                    _busy.value = false
                    // Tell the Cloud backup loop that club data may have changed.
                    backupSignals.trySend(Unit)
                }
            }
        }
    }
}
