/*
 * Runs the club side of a tablet app that manages networked table TVs. It owns the local store,
 * the table connections, licensing, website sharing, tablet recovery and cloud backup, and it
 * shows their results to the UI through read-only StateFlows. UI operations go through action,
 * which runs one block at a time under the actions mutex on an IO scope. Before each block it
 * checks session, recovery, license and generation, and it always signals the backup loop when the
 * block ends. With polling on, init starts the recovery, license, keepalive and table-sweep loops;
 * per-table work is serialized by one mutex per table id. Restoring a backup bumps generation, so
 * actions and publications captured before it stop.
 */
package com.mivivex.tabletqueue.club

import android.content.Context
import com.caltevio.licensing.SignedLicenseGate
import java.security.KeyPair
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.supervisorScope
import kotlinx.coroutines.withTimeoutOrNull
import org.json.JSONObject
import kotlinx.coroutines.withContext
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.update
import com.caltevio.licensing.ProductPackage
import java.util.UUID
import org.json.JSONArray
import java.net.URLEncoder
import android.net.Uri
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.InputStreamReader
import java.io.OutputStreamWriter

/**
 * The transports, gate and key provider are optional injection points passed to the collaborators.
 * With pollEnabled false, no background loops except cloud backup are started, init publishes the
 * snapshot once, and packageAccess and tableAllowed fall back to unlimited while entitlements are
 * unverified.
 */
class ClubController(
    internal val context: Context,
    internal val pollEnabled: Boolean = true,
    websiteTransport: ((String, String, JSONObject) -> Unit)? = null,
    activationTransport: ((String, String, JSONObject) -> JSONObject)? = null,
    licenseGate: SignedLicenseGate? = null,
    recoveryTransport: ((JSONObject, String, String) -> JSONObject)? = null,
    licenseTransport: ((String, JSONObject) -> JSONObject)? = null,
    licenseKeyProvider: (() -> KeyPair?)? = ::approvedLicenseKeysOrNull
) {
    /**
     * Changed only by restoreData. action, publishWebsite and reportSelection read it when they
     * are called and refuse to act if it differs later. For example, an action queued at
     * generation 3 that starts after a restore made it 4 fails with "Club data changed".
     */
    @Volatile
    private var generation = 0L

    /**
     * Shared by every collaborator built below, and read by refresh for each published snapshot
     * and pending list.
     */
    val store = ClubStore(context)
    /**
     * activationTransport takes precedence over websiteTransport. With neither given, the
     * companion send function is used and website charges are polled.
     */
    val webSharing: ClubWebSharing = when {
        activationTransport != null -> ClubWebSharing(context, store, activationTransport = activationTransport)
        websiteTransport != null -> ClubWebSharing(context, store, transport = websiteTransport)
        else -> ClubWebSharing(context, store, chargeTransport = websiteChargeTransport)
    }
    // Serializes syncs of the in-memory snapshot to the website.
    private val webSyncLock = Mutex()
    /**
     * restoreData hands it the data being replaced through recovery::save; hasRecoveryBackup and
     * exportRecovery read it back.
     */
    private val recovery = ClubRestoreRecovery(context.applicationContext)
    /**
     * Used by the table connections, by recovery to list devices and to judge whether a table is
     * online; close() shuts it down.
     */
    private val discovery = TvDiscovery(context)
    internal val connections = TableConnections(store, discovery)
    /**
     * Falls back to ClubControllerTabletRecovery when no recovery transport is injected; the
     * backup loop calls its sync with the current website token.
     */
    private val cloudBackup = TabletCloudBackup(context, store, recoveryTransport ?: ClubControllerTabletRecovery)
    /**
     * Recovery keys are created only when polling is on or a recovery transport is injected. A
     * table counts as online for recovery when discovery reports its device or its last known
     * state says online. syncLicense forces a license refresh.
     */
    private val tabletRecovery = TabletRecovery(
        context = context,
        store = store,
        webSharing = webSharing,
        tables = connections,
        keys = if (pollEnabled || recoveryTransport != null) TabletRecoveryCrypto.from(context) else null,
        recoveryDevices = { discovery.allForRecovery() },
        transport = recoveryTransport ?: ClubControllerTabletRecovery,
        cloudBackup = cloudBackup,
        isTableOnline = { table ->
            discovery.current("", table.device).isNotEmpty() || _states.value[table.id]?.online == true
        },
        syncLicense = { licensing.refresh(true) },
        autoRestore = true,
        pollEnabled = pollEnabled
    )
    /**
     * With an injected gate, the positional constructor passes it; without one, the named form
     * omits it. Both forms receive the recovery approval identity read at this point.
     */
    val licensing: TabletLicense = (if (licenseGate == null) {
        TabletLicense(
            context.applicationContext,
            store,
            webSharing,
            connections,
            keyProvider = licenseKeyProvider,
            transport = licenseTransport,
            approvalIdentity = tabletRecovery.approvalIdentity
        )
    } else {
        TabletLicense(
            context.applicationContext,
            store,
            webSharing,
            connections,
            licenseGate,
            licenseKeyProvider,
            licenseTransport,
            tabletRecovery.approvalIdentity
        )
    }).apply {
        // Both lambdas read tabletRecovery on every call, so licensing sees the current recovery
        // state rather than a copy taken at construction.
        recoveryPending = { tabletRecovery.pending }
        recoveryIdentity = { tabletRecovery.approvalIdentity }
        // Evaluates license access once during construction, before any loop in init starts.
        tick()
    }
    /**
     * SupervisorJob keeps one failing loop or action from cancelling the others; close() cancels
     * everything launched here.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * CONFLATED keeps at most one pending signal, so many actions ending before the backup loop
     * wakes cause a single backup; trySend never suspends, which lets action's finally block use
     * it.
     */
    internal val backupSignals = Channel<Unit>(Channel.CONFLATED)
    /**
     * Held by every action block, by reportSelection and by refreshTournament, so these never
     * overlap each other.
     */
    private val actions = Mutex()
    // Keeps the poll loop and the recovery loop from running at the same time.
    internal val pollLock = Mutex()
    /**
     * One mutex per table id, created on demand by lock(). Entries are never removed here. kotlinx
     * Mutex is not reentrant, so code holding a table's lock must not call sync for that table.
     */
    private val tableLocks = ConcurrentHashMap<String, Mutex>()
    /**
     * Table id to the roster fingerprint last pushed. A missing entry makes the next syncRoster
     * import the table's catalog first. Cleared after login, recovery and restore so every roster
     * is pushed again.
     */
    internal val syncedRoster = ConcurrentHashMap<String, Int>()
    internal val languageSync = TabletLanguageSync()
    /**
     * Table id to the "start:end" value last pushed and the time of that push; syncBusinessHours
     * uses it to check each table at most once per 30 s while the hours stay the same.
     */
    private val syncedBusiness = ConcurrentHashMap<String, Pair<String, Long>>()
    /**
     * Set only by unlockClub and cleared by lockClub; loyalty, plan-table and publication actions
     * require it.
     */
    private val _clubUnlocked = MutableStateFlow(false)
    val clubUnlocked: StateFlow<Boolean> = _clubUnlocked.asStateFlow()

    /**
     * Updated once per table sweep, so it advances roughly every 2 s plus the sweep's duration.
     */
    private val _now = MutableStateFlow(System.currentTimeMillis())
    val now: StateFlow<Long> = _now.asStateFlow()
    /**
     * Written only by refresh, which forces loyalty off when the package lacks it.
     */
    internal val _club = MutableStateFlow(ClubSnapshot())
    val club: StateFlow<ClubSnapshot> = _club.asStateFlow()
    /**
     * Table id to the last TableState seen. acceptTableState replaces entries, sync failures mark
     * them offline, and restoreData clears the map.
     */
    internal val _states = MutableStateFlow<Map<String, TableState>>(emptyMap())
    val states: StateFlow<Map<String, TableState>> = _states.asStateFlow()
    /**
     * True only while an action block runs.
     */
    private val _busy = MutableStateFlow(false)
    val busy: StateFlow<Boolean> = _busy.asStateFlow()
    /**
     * User-facing text. action clears it when a block starts and sets it from safeUiMessage when
     * the block fails.
     */
    internal val _message = MutableStateFlow<String?>(null)
    val message: StateFlow<String?> = _message.asStateFlow()
    private val _lastActionFailed = MutableStateFlow(false)
    val lastActionFailed: StateFlow<Boolean> = _lastActionFailed.asStateFlow()
    /**
     * Table id to the tournament list last loaded from that table.
     */
    private val _tournaments = MutableStateFlow<Map<String, List<JSONObject>>>(emptyMap())
    val tournaments: StateFlow<Map<String, List<JSONObject>>> = _tournaments.asStateFlow()
    /**
     * Keyed by "tableId:tournamentId", the same key deleteTournament removes.
     */
    internal val _tournamentDetails = MutableStateFlow<Map<String, JSONObject>>(emptyMap())
    val tournamentDetails: StateFlow<Map<String, JSONObject>> = _tournamentDetails.asStateFlow()
    internal val _tournamentErrors = MutableStateFlow<Map<String, String>>(emptyMap())
    val tournamentErrors: StateFlow<Map<String, String>> = _tournamentErrors.asStateFlow()
    /**
     * Mirrors store.pending() each time refresh runs.
     */
    private val _pending = MutableStateFlow<List<PendingCommand>>(emptyList())
    val pending: StateFlow<List<PendingCommand>> = _pending.asStateFlow()

    init {
        if (pollEnabled) {
            // Recovery loop. While recovery is pending, it retries under pollLock so no table
            // sweep overlaps the restore. Otherwise it mirrors the current state.
            scope.launch {
                while (isActive) {
                    try {
                        if (tabletRecovery.pending) {
                            pollLock.withLock {
                                tabletRecovery.retryPrepared()
                                if (tabletRecovery.restoreFromTvs()) {
                                    // A restore from the TVs succeeded: forget what was last
                                    // pushed to each TV and reload.
                                    syncedRoster.clear()
                                    syncedBusiness.clear()
                                    languageSync.clear()
                                    // Publishes the restored snapshot at once instead of waiting
                                    // for the next sweep.
                                    refresh()
                                }
                                // Re-evaluate license access right after a recovery attempt.
                                licensing.tick()
                            }
                        } else {
                            // Runs outside pollLock; only the pending path needs to exclude
                            // sweeps.
                            tabletRecovery.mirror()
                        }
                    } catch (e: CancellationException) {
                        // Rethrown so close() ends the loop; any other failure is dropped and the
                        // pass repeats.
                        throw e
                    } catch (e: Exception) {
                        // Retried on the next pass.
                    }
                    // While recovery stays pending, this waits the full 10 s, checking every 250
                    // ms. It ends as soon as recovery is no longer pending, or at once if it was
                    // not pending.
                    withTimeoutOrNull(10_000) {
                        while (isActive && tabletRecovery.pending) {
                            delay(250)
                        }
                    }
                }
            }
        }
        // The lambda reads packageAccess on every call, so the store follows license changes
        // without being reassigned.
        store.loyaltyAllowed = { packageAccess.loyalty }
        // Re-evaluates license access twice a second.
        if (pollEnabled) scope.launch {
            while (isActive) {
                licensing.tick()
                delay(500)
            }
        }
        // Periodic license re-check.
        if (pollEnabled) scope.launch {
            while (isActive) {
                licensing.refresh()
                delay(2_000)
            }
        }
        // License heartbeat every 5 seconds.
        if (pollEnabled) scope.launch {
            while (isActive) {
                licensing.heartbeat()
                delay(5_000)
            }
        }
        // Club keepalive: while online access is active, send the current snapshot to the
        // website every 30 seconds.
        if (pollEnabled) scope.launch {
            // The first send happens 5 s after start; 5 s plus 25 s gives a 30 s period regardless
            // of failures.
            while (isActive) {
                delay(5_000)
                try {
                    if (licensing.active.value && licensing.gate.onlineAccessActive()) {
                        // Shares webSyncLock with publishWebsite, pairing, disconnect, activation
                        // and restore, so two snapshot uploads never overlap.
                        webSyncLock.withLock {
                            webSharing.sync(store.snapshot())
                        }
                    }
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    // Retried on the next pass.
                }
                delay(25_000)
            }
        }
        // Account cloud backup after each change, retried every 30 s.
        scope.launch {
            while (isActive) {
                // Wakes on an action's signal or after 30 s, whichever comes first. A timeout is
                // treated like a signal, so a backup attempt happens at least every 30 s.
                withTimeoutOrNull(30_000) { awaitBackupSignal() }
                try {
                    // The token is read fresh on each pass, so pairing or disconnecting takes
                    // effect on the next backup.
                    cloudBackup.sync(webSharing.config().token)
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    // Retried on the next pass.
                }
            }
        }
        if (!pollEnabled) {
            // Without polling, no sweep runs, so the stored snapshot is published once here,
            // synchronously, during construction.
            refresh()
        } else {
            scope.launch {
                var first = true
                while (isActive && pollEnabled) {
                    try {
                        // The whole sweep, including the refresh after it, holds pollLock, so
                        // activation, recovery, removal and restore wait for it to finish.
                        pollLock.withLock {
                            if (first) {
                                // Publish the cached snapshot once before the first network sweep.
                                refresh()
                                first = false
                            }
                            _now.value = System.currentTimeMillis()
                            // A failing child launched by syncAllTables does not cancel its sibling
                            // refreshes.
                            supervisorScope { syncAllTables(this@ClubController) }
                            // Publishes what the sweep stored, even if no table changed.
                            refresh()
                        }
                    } catch (e: CancellationException) {
                        throw e
                    } catch (e: Exception) {
                        // A failure raised while the scope is being cancelled ends the loop
                        // without posting a message.
                        if (!isActive) return@launch
                        _message.value = safeUiMessage(e.message ?: "Could not open club data. Retrying…")
                        _lastActionFailed.value = true
                    }
                    // A fixed 2 s pause after each sweep, so sweeps never overlap and the period
                    // grows with the sweep's duration.
                    delay(2_000)
                }
            }
        }
    }

    /**
     * Returns the recovery's own flow, so collectors see its updates directly.
     */
    val tabletRecoveryStatus: MutableStateFlow<String>
        get() = tabletRecovery.status

    // True once the club password has been entered for this club.
    fun unlockClub(password: String): Boolean = LocalClubAccess.matches(password).also { accepted -> if (accepted) _clubUnlocked.value = true }

    /**
     * Only clears the flag; operations that require an unlocked club fail until unlockClub accepts
     * the password again.
     */
    fun lockClub() { _clubUnlocked.value = false }

    /**
     * Runs without the license requirement and holds pollLock and then webSyncLock, so no sweep or
     * upload happens during login. The country and currency saved before login are written back
     * afterwards, over whatever login or restore stored. The caches are cleared so the next sweep
     * pushes roster, hours and language to every table again.
     */
    fun requestActivation(url: String, identifier: String, code: String, onDone: () -> Unit) {
        action(requireLicense = false) {
            pollLock.withLock {
                webSyncLock.withLock {
            val existing = store.preferences()
            // Fails the action before login starts when ClubRegion rejects the stored country and
            // currency.
            ClubRegion.requireSelection(existing.country, existing.currency)
            tabletRecovery.login(identifier, code)
            // If login leaves recovery pending, a restore from the TVs is tried at once rather
            // than waiting for the recovery loop.
            if (tabletRecovery.pending) tabletRecovery.restoreFromTvs()
            val current = store.preferences()
            store.savePreferences(current.copy(country = existing.country, currency = existing.currency))
            syncedRoster.clear()
            syncedBusiness.clear()
            languageSync.clear()
            refresh()
            // Reset first so the forced refresh does not start from the previous account's license
            // state.
            licensing.reset(); licensing.refresh(true)
            withContext(Dispatchers.Main) { onDone() }
                }
            }
            // Set after both locks are released and after onDone has run. A pending activation
            // takes priority over an active license when choosing the text.
            _message.value = when {
                webSharing.hasPendingActivation() -> "Connecting your account. No website approval is needed."
                licensing.active.value -> "Activation complete. Your tablet is ready."
                else -> "Account connected. ${licensing.detail.value}"
            }
        }
    }

    /**
     * Same lock order and cache reset as requestActivation, but uses the legacy recovery path. The
     * message depends on whether the store now holds legacy recovery data.
     */
    fun recoverExistingTablet(identifier: String, code: String, password: String, onDone: () -> Unit) {
        action(requireLicense = false) {
            pollLock.withLock {
                webSyncLock.withLock {
            tabletRecovery.legacy(identifier, code, password)
            syncedRoster.clear()
            syncedBusiness.clear()
            languageSync.clear()
            refresh()
            licensing.refresh(true)
            withContext(Dispatchers.Main) { onDone() }
                }
            }
            _message.value = if (store.hasLegacyRecovery()) {
                "Players and scores recovered. Earlier charges and points balances were not stored on the TVs. Set each recovered table’s price in Club before starting a game."
            } else {
                "Club restored. Your table connections and saved records are back."
            }
        }
    }

    /**
     * Runs under webSyncLock, so no upload is in flight while the connection is removed. Local
     * data is not touched.
     */
    fun disconnectWebsite(password: String, onDone: () -> Unit) = action(requireLicense = false) {
        webSyncLock.withLock {
            webSharing.disconnect(password)
            licensing.reset()
            withContext(Dispatchers.Main) { onDone() }
        }
        _message.value = "Website disconnected. Your players, tables and history are kept."
    }

    /**
     * The first forced upload of the snapshot happens still under webSyncLock, after onDone, so a
     * keepalive or publication waiting on the lock runs only after it.
     */
    fun pairWebsite(url: String, code: String, onDone: () -> Unit) = action(requireLicense = false) {
        webSyncLock.withLock {
            webSharing.pair(url, code)
            licensing.reset()
            licensing.refresh(true)
            withContext(Dispatchers.Main) { onDone() }
            webSharing.sync(store.snapshot(), true)
        }
        _message.value = "Website connected. Automatic synchronization is enabled."
    }

    /**
     * Not under webSyncLock. When sharing is enabled, syncWebsite launches a forced upload that
     * runs later in the scope and checks the generation it captures now.
     */
    fun websiteConfig(value: WebSharingConfig, onDone: () -> Unit = {}) = action(requireLicense = false) {
        webSharing.configure(value)
        licensing.reset()
        licensing.refresh(true)
        withContext(Dispatchers.Main) { onDone() }
        if (value.enabled) syncWebsite()
        _message.value =
            if (value.enabled) "Website sharing saved." else "Automatic website sharing paused."
    }

    /**
     * Captures generation now and launches at once, so a restore that happens before the launched
     * job gets webSyncLock cancels this upload. The license-active check applies only with polling
     * on; the gate's online-access check always applies. Any failure other than cancellation is
     * dropped.
     */
    private fun publishWebsite(force: Boolean = false): Job {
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
                        // After an upload, the published snapshot is rebuilt from the store.
                        refresh()
                    }
                }
            } catch (failure: CancellationException) {
                throw failure
            } catch (_: Exception) {
                // Publication failures are ignored.
            }
        }
    }

    /**
     * Requires an unlocked club. The store change is followed by a forced upload once the block
     * has finished.
     */
    fun allowRecoveredPublication(onDone: () -> Unit) = action {
        require(_clubUnlocked.value) { "Unlock Club before resuming website publication." }
        store.allowRecoveredPublication()
        refresh()
        withContext(Dispatchers.Main) { onDone() }
        syncWebsite()
    }

    /**
     * Forced upload; the returned Job lets callers wait for it.
     */
    fun syncWebsite(): Job = publishWebsite(force = true)

    /**
     * The state is always published. The website is updated, without forcing, only when the store
     * reports a change in table activity or the caller reports a history change.
     */
    internal fun acceptTableState(table: ClubTable, state: TableState, historyChanged: Boolean = false) {
        _states.update { it + (table.id to state) }
        val changed = store.recordTableActivity(table, state)
        if (changed || historyChanged) publishWebsite()
    }

  /**
   * Example: with polling off and unverified entitlements the package is UNLIMITED. With polling
   * off but verified entitlements, or with polling on, it is the gate's package.
   */
  val packageAccess: ProductPackage
    get() = when {
      !pollEnabled && !licensing.gate.entitlementsVerified -> ProductPackage.UNLIMITED
      else -> licensing.gate.productPackage
    }

  /**
   * Follows the same fallback as packageAccess. Otherwise the gate decides for each table id.
   */
  fun tableAllowed(table: ClubTable): Boolean =
    (!pollEnabled && !licensing.gate.entitlementsVerified) || licensing.gate.permitsTable(table.id)

  /**
   * Example: the gate allows {a, b, z}, the package has a limit, and the stored tables are a, b
   * and x; the count is 2, because z is not stored. Without verified entitlements or without a
   * limit, the count is the number of requested table ids.
   */
  val activeTableCount: Int
    get() = when {
      licensing.gate.entitlementsVerified && packageAccess.tableLimit != null ->
        store.snapshot().tables.count { licensing.gate.allowedTableIds.contains(it.id) }
      else -> licensing.requestedTableIds().size
    }

  /**
   * After this, launches on the cancelled scope never run, so actions, publications and
   * reportSelection do nothing.
   */
  fun close() {
    scope.cancel()
    discovery.close()
  }

  /**
   * Fetches the live state and compares it with the last known one. The state counts as unchanged
   * when a previous state exists, the active flag matches and, if active, the frame matches.
   * Example: previously active with frame A, now active with frame B, so history is fetched.
   * Previously inactive and still inactive, so it is not. The return value tells callers whether
   * history moved.
   */
  internal suspend fun confirmTableState(
    table: ClubTable,
    api: TableApi,
    historyChanged: Boolean,
  ): Boolean {
    val state = TableState.from(api.request("/venue/state"))
    val previous = _states.value[table.id]
    val unchanged = previous != null &&
      previous.active == state.active &&
      (!state.active || previous.frame == state.frame)
    // History is fetched again only when the table's state moved.
    val historySynced = !unchanged && syncHistory(table, api)
    val shouldSyncHistory = historyChanged || historySynced
    acceptTableState(table, state, shouldSyncHistory)
    return shouldSyncHistory
  }

  /**
   * Reads only, but still runs as an action, so the license and generation checks apply; the quote
   * reaches the callback on the main thread.
   */
  fun historyPointsQuote(game: ClubGame, onLoaded: (HistoryPointsQuote) -> Unit) = action {
    val quote = store.historyPointsQuote(game)
    withContext(Dispatchers.Main) { onLoaded(quote) }
  }

  /**
   * Store change, refresh, message and onDone come first; the forced upload is launched last and
   * is not awaited.
   */
  fun redeemHistory(game: ClubGame, member: Long, onDone: () -> Unit) = action {
    store.redeemHistory(game, member)
    refresh()
    _message.value = "Game marked FREE. Points deducted and reports updated."
    withContext(Dispatchers.Main) { onDone() }
    syncWebsite()
  }

  /**
   * The password goes to the store together with the new price. The website upload follows, as
   * with the other history edits.
   */
  fun adjustHistoryCharge(game: ClubGame, cents: Long, password: String, onDone: () -> Unit) = action {
    store.adjustGamePrice(game, cents, password)
    refresh()
    _message.value = "Game charge updated. History and reports updated."
    withContext(Dispatchers.Main) { onDone() }
    syncWebsite()
  }

  /**
   * A read-only quote for the removal, computed with the same legacy-earner set that removeGame
   * receives.
   */
  fun gameRemovalQuote(game: ClubGame, legacyEarners: Set<Long>, onLoaded: (GameRemovalQuote) -> Unit) = action {
    val quote = store.gameRemovalQuote(game, legacyEarners)
    withContext(Dispatchers.Main) { onLoaded(quote) }
  }

  /**
   * Like adjustHistoryCharge, but the game is removed; the legacy earners are passed through to
   * the store.
   */
  fun removeGame(game: ClubGame, password: String, legacyEarners: Set<Long>, onDone: () -> Unit) = action {
    store.removeGame(game, password, legacyEarners)
    refresh()
    _message.value = "Game removed. Points, history and reports updated."
    withContext(Dispatchers.Main) { onDone() }
    syncWebsite()
  }

  /**
   * The package check comes before the unlock check, so a club without loyalty always gets the
   * package message.
   */
  fun resetLoyalty(password: String, onDone: () -> Unit) = action {
    require(packageAccess.loyalty) { "Loyalty is available with Club and above." }
    require(_clubUnlocked.value) { "Unlock Club before resetting loyalty points." }
    store.resetLoyalty(password)
    refresh()
    _message.value = "All loyalty point balances reset to zero."
    withContext(Dispatchers.Main) { onDone() }
    syncWebsite()
  }

  /**
   * Only clears the text; lastActionFailed stays as it was until the next action starts.
   */
  fun dismissMessage() {
    _message.value = null
  }

    /**
     * Checks run in order and the first failure's message wins: removed table, then interrupted
     * pairing, then package.
     */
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

    /**
     * Throws IllegalArgumentException, which action turns into the shown message.
     */
    private fun requireTournaments() {
        require(packageAccess.tournaments) { "Tournaments are available with Club and above." }
    }

    // Writes (requests with a body) are checked against the table and package before they are sent.
    internal fun client(table: ClubTable): TableApi {
        val base = connections.client(table)
        // Requests without a body pass straight to the base client. Every write is checked when it
        // is sent, so a pause or unpairing between two calls stops the next write. Example: a
        // write to "/tournaments/create" needs both the table checks and the tournaments feature;
        // a write to "/venue/queue" needs the queue feature as well.
        return object : TableApi {
            override suspend fun request(path: String, body: JSONObject?): JSONObject {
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

    /**
     * Requires an unlocked club, ids that all belong to stored tables, and no more ids than the
     * package limit. Example: a limit of 3 with 4 ids fails. The selection is saved and the
     * license refreshed before anything is sent to the tables.
     */
    fun choosePlanTables(ids: Set<String>) = action {
        require(_clubUnlocked.value) { "Unlock Club before changing active tables." }
        require(ids.all { id -> store.snapshot().tables.any { it.id == id } })
        packageAccess.tableLimit?.let { limit ->
            require(ids.size <= limit) { "Your package table limit has been reached." }
        }
        store.savePlanTables(ids)
        licensing.refresh(true)
        refresh()
        // If the refreshed gate still allows a different set on a limited package, the selection
        // is kept locally and nothing is pushed. Example: ids {a, b} when the gate allows {a}.
        if (licensing.gate.productPackage != ProductPackage.UNLIMITED && ids != licensing.gate.allowedTableIds) {
            _message.value = "Selection saved. Connect to the internet to apply it."
            // Leaves only the block; action still runs refresh and signals the backup loop.
            return@action
        }
        licensing.heartbeat()
        // supervisorScope waits for all children launched by syncPlanTables, and one table's
        // failure does not cancel the others.
        supervisorScope {
            syncPlanTables(this@ClubController, ids)
        }
        val active = store.snapshot().tables.filter { ids.contains(it.id) }
        // A selected table with no known state also counts as failed, because online must be
        // exactly true.
        val failed = active.firstOrNull { _states.value[it.id]?.online != true }
        if (failed != null) {
            _lastActionFailed.value = true
            // Shows that table's own error when one was recorded.
            _message.value = _states.value[failed.id]?.error ?: "Keep the selected TV app open and reconnect this table."
        } else _message.value = "Active tables updated."
    }

    internal fun lock(table: ClubTable) = tableLocks.getOrPut(table.id) { Mutex() }

    // Without the loyalty feature in the package, loyalty is shown as switched off.
    internal fun refresh() {
        // Reads the store every time rather than patching the previous value, so any store change
        // made before this call is published.
        val stored = store.snapshot()
        _club.value = if (!packageAccess.loyalty) stored.copy(preferences = stored.preferences.copy(loyaltyEnabled = false)) else stored
        _pending.value = store.pending()
    }

    /**
     * Returns at once; the block runs later, one at a time, under the actions mutex.
     * requireLicense false skips the session, recovery and license checks, but the generation
     * check always applies. The license check is enforced only with polling on. Failures become a
     * safe message, set the failure flag, refresh the state and, if given, reach onError on the
     * main thread.
     */
    private fun action(onError: ((String) -> Unit)? = null, requireLicense: Boolean = true, block: suspend () -> Unit) {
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
                    if (requireLicense && pollEnabled && !licensing.active.value) {
                        throw IllegalArgumentException("Active CueDesk app access is required.")
                    }
                    // Compares with the generation read when the action was requested, not when it
                    // started, so a restore queued ahead of this action makes it fail.
                    require(startGeneration == generation) { "Club data changed. Open this screen again before continuing." }
                    block()
                    refresh()
                } catch (error: CancellationException) {
                    throw error
                } catch (error: Exception) {
                    val safeMessage = safeUiMessage(error.message ?: "Could not complete this action.")
                    _lastActionFailed.value = true
                    _message.value = safeMessage
                    // Refreshes after a failure too, so store changes made before the exception
                    // are shown.
                    refresh()
                    onError?.let { report -> withContext(Dispatchers.Main) { report(safeMessage) } }
                } finally {
                    _busy.value = false
                    // Tell the Cloud backup loop that club data may have changed.
                    backupSignals.trySend(Unit)
                }
            }
        }
    }

    // Runs one sync pass for a table under that table's lock; any failure is recorded
    // as the table's state message.
    internal suspend fun sync(table: ClubTable) {
        val mutex = lock(table)
        mutex.withLock {
            // Returns without touching the table state while recovery is pending, pairing is
            // unfinished or the table has been removed.
            if (tabletRecovery.pending || store.pairingPending(table) ||
                store.isTableRemoved(table.id)
            ) return
            try {
                val api = client(table)
                // Runs before the license check, so the language still reaches a table whose
                // license is inactive or which is paused by the package.
                languageSync.sync(table, store.preferences().language, api)

                // With polling enabled, an inactive license or a disallowed table
                // stops the pass here.
                if (pollEnabled) {
                    if (!licensing.active.value || !tableAllowed(table)) return
                }
                // Fixed order: hours, roster, history, pending command, confirmed state,
                // tournaments. The pending command's result feeds the state confirmation.
                syncBusinessHours(table, api)
                val rosterChanged = syncRoster(table, api)
                val historyChanged = syncHistory(table, api)
                // Rejections are not rethrown here, so one refused command does not mark the table
                // offline; flushPending still posts its message.
                val flushed = flushPending(table, api, false)
                val confirmed = confirmTableState(table, api, historyChanged || flushed)
                val tournamentsChanged = syncClubTournaments(table, api)

                // Refreshes only when something changed or the stored table differs from the
                // published one, which keeps quiet sweeps from republishing.
                if (rosterChanged || confirmed ||
                    tournamentsChanged ||
                    store.table(table.id) !=
                    _club.value.tables.firstOrNull { it.id == table.id }
                ) refresh()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // Keeps the other fields of the last state and only marks it offline with the
                // error. A failure without a message reads "TV is offline".
                _states.update {
                    val current = it[table.id] ?: TableState()
                    it + (table.id to current.copy(
                        online = false,
                        error = e.message ?: "TV is offline",
                    ))
                }
            }
        }
    }

        /**
         * Example: start 600 and end 1380 give "600:1380". Pushed at time t, a sync at t + 10 s
         * skips; one at t + 31 s reads the table and writes only if either value differs. The
         * timestamp is renewed even when no write was needed. Missing remote keys read as 0
         * through optInt.
         */
        private suspend fun syncBusinessHours(table: ClubTable, api: TableApi) {
        val prefs = store.preferences()
        val desired = "${prefs.start}:${prefs.end}"
        val recent = syncedBusiness[table.id]
        if (recent?.first == desired && System.currentTimeMillis() - recent.second < 30_000) return
        val remote = api.request("/settings/business-day")
        if (remote.optInt("business_day_start_minutes") != prefs.start || remote.optInt("business_day_end_minutes") != prefs.end) {
            api.request("/settings/business-day", JSONObject().put("business_day_start_minutes", prefs.start).put("business_day_end_minutes", prefs.end))
        }
        syncedBusiness[table.id] = desired to System.currentTimeMillis()
    }

    /**
     * Returns false when the fingerprint matches. On the first push for a table, the table's
     * catalog is imported before the directory is reread. Players go in chunks of 10, so 23
     * players means requests of 10, 10 and 3, and each response's mappings are saved for the
     * table's device. An empty directory sends nothing but still records a fingerprint. A failure
     * leaves the fingerprint unchanged, so the next sync retries the whole push.
     */
    private suspend fun syncRoster(table: ClubTable, api: TableApi): Boolean {
        val directory = store.directory()
        // The fingerprint only covers the first four player fields; the rest are reset before hashing.
        if (syncedRoster[table.id] == directory.map { player -> player.copy(player.number, player.name, player.photo, player.archived, 0, 0L, 0L, 0L, null) }.hashCode()) return false
        if (syncedRoster[table.id] == null) store.importCatalog(table, api.request("/venue/catalog").getJSONArray("players"))
        val finalDirectory = store.directory()
        for (chunk in finalDirectory.chunked(10)) {
            val members = chunk.map { player -> JSONObject().put("number", player.number).put("name", player.name).put("photo", player.photo ?: JSONObject.NULL).put("archived", player.archived) }
            val response = api.request("/venue/members", JSONObject().put("members", JSONArray(members)))
            store.saveLinks(table.device, response.getJSONArray("mappings"))
        }
        // Computed from the directory after the import, so it matches what was pushed rather than
        // what was compared above.
        syncedRoster[table.id] = finalDirectory.map { player -> player.copy(player.number, player.name, player.photo, player.archived, 0, 0L, 0L, 0L, null) }.hashCode()
        return true
    }

    /**
     * Pages from the stored cursor. Example: with the cursor at 40, a reply with cursor 55 and
     * has_more gets ingested and leads to a request after 55; a reply with cursor 60 and no more
     * gets ingested, and the result is true because 60 > 40. A page whose cursor did not advance
     * is not ingested.
     */
    private suspend fun syncHistory(table: ClubTable, api: TableApi): Boolean {
        val previous = store.tableCursor(table.id)
        var cursor = previous
        do {
            val response = api.request("/venue/matches?after_id=$cursor")
            val remote = response.getLong("cursor")
            if (remote > cursor) store.ingest(table, response)
            cursor = remote
        } while (response.optBoolean("has_more"))
        return cursor > previous
    }

    /**
     * Sends only the first pending command for this table, so one call moves the queue by at most
     * one command. Returns false when none is pending; otherwise it returns whether history
     * advanced. A failure that is not a 4xx TableApiException propagates and leaves the command
     * pending for a later sync.
     */
    internal suspend fun flushPending(
        table: ClubTable,
        api: TableApi,
        propagateRejection: Boolean = true,
    ): Boolean {
        val command = store.pending().firstOrNull { it.tableId == table.id } ?: return false
        val authority = try {
            val response = api.request(command.path, JSONObject(command.payload))
            store.commandDone(
                table,
                command,
                response.optBoolean("cancelled"),
            )
            syncHistory(table, api)
        } catch (error: TableApiException) {
            if (error.status !in 400..499) throw error

            // A rejected command may already show on the table; compare with the server state first.
            val state = TableState.from(api.request("/venue/state"))
            val authority = syncHistory(table, api)
            val existing = store.snapshot().games.any {
                it.device == table.device && it.frame == command.frame
            }
            val duplicate = when (command.path) {
                "/venue/start" -> state.active && state.frame == command.frame || existing
                "/venue/finish" -> existing
                "/venue/players/replace" -> {
                    val payload = JSONObject(command.payload)
                    state.frame == command.frame &&
                        state.playersRevision > payload.getLong("expected_revision") &&
                        (if (payload.getInt("slot") == 1) state.p1 else state.p2) == payload.getLong("member_number") ||
                        store.snapshot().games.any {
                            it.device == table.device &&
                            it.frame == command.frame &&
                            (if (payload.getInt("slot") == 1) it.p1 else it.p2) == payload.getLong("member_number")
                        }
                }
                else -> false
            }
            // A duplicate is recorded as done and not rejected; anything else is marked rejected,
            // the live state is published, and the table-prefixed message is shown.
            store.commandDone(table, command, rejected = !duplicate)
            if (!duplicate) {
                acceptTableState(table, state, authority)
                _message.value = "${table.name}: ${error.message}"
                _lastActionFailed.value = true
                refresh()
                // Direct commands from start, finish and queue propagate the rejection and fail
                // their action; sync passes false and carries on.
                if (propagateRejection) {
                    throw TableApiException(
                        error.status,
                        "${table.name}: ${error.message}",
                    )
                }
            }
            authority
        }
        // Runs after both the accepted and the duplicate paths.
        refresh()
        return authority
    }

    fun hideBreakRecord(key: String) = action { store.hideBreakRecord(key) }
    fun dismissRecordHeaders(keys: Set<String>) = action { store.dismissRecordHeaders(keys) }
    /**
     * A null number makes the store create a new player; the number it returns goes to the
     * callback on the main thread.
     */
    fun createPlayer(name: String, phone: String?, photo: String?, onCreated: (Long) -> Unit) = action {
        val number = store.savePlayer(null, name, photo, phone)
        refresh()
        withContext(Dispatchers.Main) { onCreated(number) }
    }
    /**
     * Passes the given number to the store for the save; with the default phone of null, the phone
     * argument is null.
     */
    fun savePlayer(number: Long?, name: String, photo: String?, onDone: () -> Unit, phone: String? = null) = action {
        store.savePlayer(number, name, photo, phone)
        refresh()
        withContext(Dispatchers.Main) { onDone() }
    }

    fun archive(number: Long, archived: Boolean, onDone: () -> Unit) = action {
        // Uses the last known states, so a player whose table went offline during an active game
        // is still refused.
        if (_states.value.values.any { it.active && (it.p1 == number || it.p2 == number || number in it.queue) }) throw IllegalArgumentException("Finish or remove this player from their current table first.")
        store.archive(number, archived)
        withContext(Dispatchers.Main) { onDone() }
    }

    /**
     * Same check order as resetLoyalty: package first, then unlock.
     */
    fun loyaltyRule(days: Int, enabled: Boolean) = action {
        if (!packageAccess.loyalty) throw IllegalArgumentException("Loyalty is available with Club and above.")
        if (!_clubUnlocked.value) throw IllegalArgumentException("Unlock Club before changing loyalty rules.")
        store.setLoyaltyRule(days, enabled)
        _message.value = "Loyalty rule saved."
    }

    /**
     * Unlike the loyalty rule, needs neither the loyalty package nor an unlocked club.
     */
    fun loyaltyExpiry(days: Int) = action {
        store.setLoyaltyExpiry(days)
        _message.value = "Loyalty expiry saved."
    }

    /**
     * The message covers only new completed games; what the store does with the new prices is up
     * to the store.
     */
    fun tablePricing(id: String, regular: Long, promo: Long?, enabled: Boolean, schedule: PromoSchedule?) = action {
        store.saveTablePricing(id, regular, promo, enabled, schedule)
        _message.value = "Table prices saved. New completed games use the selected price."
    }

    fun businessHours(start: Int, end: Int) = action {
        // Positional copy sets the first two preference properties. Clearing the cache makes the
        // next sync read each table at once instead of after up to 30 s.
        store.savePreferences(store.preferences().copy(start, end))
        syncedBusiness.clear()
        _message.value = "Business hours saved. History and reports use the updated business dates."
    }

    /**
     * Only local preferences change; nothing is sent to the tables here.
     */
    fun reportFees(fee10: Long, fee12: Long) = action {
        store.savePreferences(store.preferences().copy(fee10 = fee10, fee12 = fee12))
        _message.value = "Report fees saved. Estimates use these fees for the selected period."
    }

    /**
     * A blank value keeps the current language (the unchanged preferences are saved again), and
     * nothing is written when the value equals the current language.
     */
    fun language(value: String) = action(requireLicense = false) {
        // Runs without the license checks, so the language can be changed before activation; sync
        // pushes it to the tables even while they are paused.
        val selected = value.ifBlank { null }
        val current = store.preferences()
        if (selected != current.language) store.savePreferences(current.copy(language = selected ?: current.language))
    }

    /**
     * Not an action: it sets no busy flag or message and signals no backup. It waits behind any
     * running action, is skipped if a restore changed the generation in between, and save failures
     * are dropped by runCatching.
     */
    fun reportSelection(value: ReportSelection): Job = scope.launch(Dispatchers.IO) {
        val current = generation
        actions.withLock {
            if (current == generation) runCatching { store.saveReportSelection(value) }
        }
    }

    /**
     * Passes the choice to the store; no table request is made here.
     */
    fun reserve(number: Long, reserve: Boolean) = action {
        store.reserveReward(number, reserve)
    }

    /**
     * The first assigned reward for the member is used; error() fails the action when there is
     * none. The table holding it is found by device. The table's release request comes before the
     * store update, so a refused release leaves the store unchanged.
     */
    fun returnUnusedReward(number: Long) = action {
        val reward = store.snapshot().rewards.firstOrNull { it.member == number && it.status == "assigned" } ?: error("No assigned reward to return.")
        val table = store.snapshot().tables.first { it.device == reward.device }
        lock(table).withLock {
            client(table).request("/venue/reward/release", JSONObject().put("frame_id", reward.frame))
            store.returnUnusedReward(table.device, reward.frame)
        }
        _message.value = if (reward.points > 0) "Unused points returned if they have not expired." else "Unused free game returned to the player's reservation."
    }

    /**
     * Runs without the license checks; the cleared cache makes the next sync push business hours
     * to every table again.
     */
    fun region(country: String) = action(requireLicense = false) {
        SetRegion(country, this@ClubController).run()
        syncedBusiness.clear()
    }

  /**
   * An action, so the license, session and generation checks apply before connectTable runs.
   */
  fun connect(existing: ClubTable?, name: String, code: String, gameFee: Long, onDone: () -> Unit) = action {
    connectTable(code, existing, name, gameFee, onDone)
  }

  /**
   * With polling on, license heartbeat and refresh run and table checks apply before syncing. sync
   * records its own failures in the table state, so the action itself reports success.
   */
  fun retry(table: ClubTable) = action {
    if (pollEnabled) {
      licensing.heartbeat()
      licensing.refresh(true)
      requireTable(table)
    }
    sync(table)
  }

  /**
   * Takes pollLock and then the table's lock, so neither a sweep nor a table command overlaps the
   * removal. Only this table's cache entries, state and tournaments are dropped; language sync is
   * reset for all tables. The license refresh runs in a separate job that is not awaited.
   */
  fun removeTable(table: ClubTable, password: String, onDone: () -> Unit) = action(requireLicense = false) {
    pollLock.withLock {
      lock(table).withLock {
        store.removeTable(table, password)
        syncedRoster.remove(table.id)
        syncedBusiness.remove(table.id)
        languageSync.clear()
        _states.update { it - table.id }
        _tournaments.update { it - table.id }
        refresh()
      }
    }
    withContext(Dispatchers.Main) { onDone() }
    if (pollEnabled) scope.launch { refreshLicenseAfterRemove() }
    _message.value = "Table removed. Players and saved history are kept."
    syncWebsite()
  }

  /**
   * Checks run before any request: recovered-table price, table checks, queue feature, players,
   * queue. Example: p1 = 12 and p2 = 12 fail; a queue of [15, 15] or a queue containing p1 fails;
   * numbers below 10 are refused.
   */
  fun start(table: ClubTable, p1: Long, p2: Long, queue: List<Long>, onDone: () -> Unit, redeemMember: Long? = null, expectedFee: Long? = null) = action {
    if (store.recoveredTableNeedsPrice(table.id)) throw IllegalArgumentException("Set a price for this recovered table in Club before starting a game.")
    requireTable(table)
    if (!packageAccess.tabletQueue && queue.isNotEmpty()) throw IllegalArgumentException("The waiting queue is available with Club and above.")
    if (p1 < 10 || p2 < 10 || p1 == p2) throw IllegalArgumentException("Select two different players.")
    if (queue.distinct().size != queue.size || queue.any { it == p1 || it == p2 }) throw IllegalArgumentException("A current player cannot also be queued.")
    // supervisorScope waits for the forced license refresh, and a failure of the launched child is
    // not rethrown into this action.
    supervisorScope { launch { licensing.refresh(true) } }
    val state = _states.value[table.id]
    // Uses the cached state; the live state is checked again under the table lock.
    if (state?.online != true) throw IllegalArgumentException("Reconnect this TV before starting a game.")
    lock(table).withLock {
      val api = client(table)
      if (TableState.from(api.request("/venue/state")).active) throw IllegalArgumentException("This table already has a game.")
      // The command is queued in the store with a new random frame id before it is sent, so a send
      // that fails with anything but a 4xx stays pending and sync resends it.
      val frame = UUID.randomUUID().toString()
      val body = JSONObject().put("frame_id", frame).put("players", JSONArray(listOf(p1, p2))).put("queue", JSONArray(queue))
      store.enqueue(table, frame, "/venue/start", body, listOf(p1, p2), redeemMember, expectedFee)
      refresh()
      // flushPending runs first and propagates a rejection, failing the action with the
      // table-prefixed message; its result decides whether the state confirmation treats history
      // as changed.
      confirmTableState(table, api, flushPending(table, api))
    }
    withContext(Dispatchers.Main) { onDone() }
  }

    /**
     * Without points redemption, pricing uses the current time and no players are recorded. With
     * redemption, cancelling is refused and the live game must be the same regular frame. Pricing
     * then uses the game's start time and the live players. Example: a started value of 0 falls
     * back to now.
     */
    fun finish(table: ClubTable, frame: String, winner: Long, next: Boolean, cancel: Boolean = false, onDone: () -> Unit, redeemMember: Long? = null, expectedFee: Long? = null) = action {
        lock(table).withLock {
            val now = System.currentTimeMillis()
            val startedAt: Long
            val players: List<Long>
            if (redeemMember == null) {
                startedAt = now
                players = emptyList()
            } else {
                require(!cancel) { "Cancelled games cannot spend points." }
                val current = client(table)
                val state = TableState.from(current.request("/venue/state"))
                require(state.active && state.frame == frame && !state.mode.contains("tournament", ignoreCase = true)) { "Reopen the current regular game before using points." }
                startedAt = state.started.takeIf { it > 0 } ?: now
                players = listOf(state.p1, state.p2)
            }
            val body = JSONObject()
                .put("frame_id", frame)
                .put("winner_number", winner)
                .put("next", next)
                .put("cancel", cancel)
            store.enqueue(table, frame, "/venue/finish", body, players, redeemMember, expectedFee, pricingAt = startedAt)
            refresh()
            val changed = flushPending(table, client(table))
            confirmTableState(table, client(table), changed)
        }
        withContext(Dispatchers.Main) { onDone() }
    }

    /**
     * Refuses while any command for this table is pending. The live game must match the confirmed
     * one in frame, players revision and both players, so a change since the dialog opened fails
     * it.
     */
    fun finishAllGames(table: ClubTable, expected: TableState, onDone: () -> Unit) = action {
        lock(table).withLock {
            require(store.pending().none { it.tableId == table.id }) { "Wait for the previous table command to finish." }
            val client = client(table)
            val current = TableState.from(client.request("/venue/state"))
            require(current.active && current.frame == expected.frame && current.playersRevision == expected.playersRevision && current.p1 == expected.p1 && current.p2 == expected.p2) {
                "This game changed. Close the confirmation and try again."
            }
            require(!current.mode.contains("tournament", ignoreCase = true)) { "Finish tournament frames with the TV controls." }
            // A game without any score is cancelled; a scored game needs the TV scoreboard to be ready.
            val cancel = current.score1 == 0 && current.score2 == 0
            require(cancel || current.ready) { "Wait for the TV scoreboard before finishing this game." }
            val winner = when {
                current.score1 > current.score2 -> current.p1
                current.score2 > current.score1 -> current.p2
                else -> 0L
            }
            val body = JSONObject()
                .put("frame_id", current.frame)
                .put("winner_number", winner)
                .put("next", false)
                .put("cancel", cancel)
            // Always sent with next false.
            store.enqueue(table, current.frame, "/venue/finish", body)
            refresh()
            val changed = flushPending(table, client)
            confirmTableState(table, client, changed)
        }
        withContext(Dispatchers.Main) { onDone() }
    }

    fun replacePlayer(table: ClubTable, frame: String, revision: Long, slot: Int, member: Long, onDone: () -> Unit) = action {
        // Runs as an action, so every action check and the message and busy handling apply.
        replacePlayerSuspend(slot, table, member, frame, revision, onDone)
    }

    fun queue(
        table: ClubTable,
        frame: String,
        queue: List<Long>,
        onDone: () -> Unit,
    ) = action {
        // The package check comes before the table lock, so a club without the queue feature sends
        // no request.
        require(packageAccess.tabletQueue) { "The waiting queue is available with Club and above." }
        val mutex = lock(table)
        mutex.withLock {
            val apiClient = client(table)
            // The roster is pushed before the queue command.
            syncRoster(table, apiClient)
            store.enqueue(
                table,
                frame,
                "/venue/queue",
                JSONObject().put("frame_id", frame).put("queue", JSONArray(queue)),
            )
            refresh()
            val historyChanged = flushPending(table, apiClient)
            confirmTableState(table, apiClient, historyChanged)
        }
        withContext(Dispatchers.Main) { onDone() }
    }

    /**
     * Replaces only this table's entry with the list parsed from the reply's tournaments array.
     */
    fun loadTournaments(table: ClubTable) = action {
        requireTournaments()
        _tournaments.update { it + (table.id to client(table).request("/tournaments").getJSONArray("tournaments").objects()) }
    }

    /**
     * A club-wide tournament kept in the store; the revision goes to the store with the edit.
     */
    fun saveClubTournament(
        id: Long?,
        revision: Long?,
        name: String,
        members: List<Long>,
        sets: Int,
        finalSets: Int,
        onDone: () -> Unit,
    ) = action {
        requireTournaments()
        store.saveClubTournament(id, revision, name, members, sets, finalSets)
        refresh()
        withContext(Dispatchers.Main) { onDone() }
    }

    /**
     * Deletes only the stored club tournament; no table request is made here.
     */
    fun deleteClubTournament(id: Long, revision: Long, onDone: () -> Unit) = action {
        requireTournaments()
        store.deleteClubTournament(id, revision)
        refresh()
        withContext(Dispatchers.Main) { onDone() }
    }

    /**
     * Runs with the standard action checks; the round arrangement is stored locally.
     */
    fun arrangeClubRound(
        id: Long,
        revision: Long,
        round: Int,
        members: List<Long>,
        onDone: () -> Unit,
    ) = action {
        store.arrangeClubRound(id, revision, round, members)
        refresh()
        withContext(Dispatchers.Main) { onDone() }
    }

    /**
     * Requires tournament control version 3 on the TV. The match is reserved in the store before
     * the request. A 4xx reply releases the reservation; other failures keep it and rethrow. sync
     * runs after the table lock is released, because it takes the same lock.
     */
    fun startClubTournament(table: ClubTable, id: Long, matchId: Long, onDone: () -> Unit = {}) {
        action {
            requireTournaments()
            lock(table).withLock {
                val api = client(table)
                val health = api.request("/health")
                if (health.optInt("tournament_control_version") < 3) {
                    throw IllegalArgumentException("Update this TV app to assign club tournament matches.")
                }
                syncRoster(table, api)
                syncClubTournaments(table, api)
                val state = TableState.from(api.request("/venue/state"))
                val assignment = store.reserveClubMatch(id, matchId, table.id)
                refresh()
                // Keyed by "venueId:tournamentId"; syncClubTournaments URL-encodes the same key
                // for its detail requests.
                val body = JSONObject()
                    .put("club_key", "${store.venueId}:$id")
                    .put("detail", assignment)
                    .put("match_id", matchId)
                    .put("expected_frame", state.frame)
                try {
                    val response = api.request("/tournaments/club-match", body)
                    store.mergeClubMatches(id, table.id, response)
                } catch (error: TableApiException) {
                    // A rejected assignment gives the reserved match back.
                    if (error.status in 400..499) {
                        store.releaseClubMatch(id, matchId, table.id)
                    }
                    throw error
                }
            }
            sync(table)
            refresh()
            withContext(Dispatchers.Main) { onDone() }
        }
    }

    /**
     * Runs under the actions mutex without the busy flag or messages. It does nothing when the
     * stored table with this id is missing or now has a different device.
     */
    suspend fun refreshTournament(table: ClubTable, id: Long) = actions.withLock {
        if (store.table(table.id)?.device != table.device) return@withLock
        refreshTournamentLocked(table, id)
    }

    /**
     * Only tournaments with an unfinished match (winner 0) assigned to this table are fetched. A
     * 404 for one tournament is skipped; any other error ends the pass. The merge call comes first
     * in the || so it runs even after an earlier change was found.
     */
    private suspend fun syncClubTournaments(table: ClubTable, api: TableApi): Boolean {
        if (!packageAccess.tournaments) return false
        var changed = false
        val active = store.clubTournaments().filter { tournament ->
            tournament.detail().getJSONArray("matches").objects().any { match ->
                match.optString("table_id") == table.id && match.optLong("winner_number") == 0L
            }
        }
        active.forEach { tournament ->
            try {
                val key = URLEncoder.encode("${store.venueId}:${tournament.id}", "UTF-8")
                val detail = api.request("/tournaments/club-detail?club_key=$key")
                changed = store.mergeClubMatches(tournament.id, table.id, detail) || changed
            } catch (error: TableApiException) {
                if (error.status != 404) throw error
            }
        }
        return changed
    }

    /**
     * Every caller here already holds the actions mutex when this runs.
     */
    private suspend fun refreshTournamentLocked(table: ClubTable, id: Long) {
        withContext(Dispatchers.IO) {
            RefreshTournamentLocked(table, id, this@ClubController).run()
        }
    }

    /**
     * With no id or revision, saveTournament sends "/tournaments/create".
     */
    fun createTournament(
        table: ClubTable,
        name: String,
        members: List<Long>,
        sets: Int,
        onDone: () -> Unit,
        finalSets: Int = sets
    ) =
        saveTournament(table, null, null, name, members, sets, finalSets, onDone)

    /**
     * Needs 2, 4, 8, 16 or 32 distinct players numbered 10 or higher, and odd frame targets from 1
     * to 99. Example: sets 4 fails, 5 passes. The TV must report control version 2 or higher. The
     * roster is pushed, with its mappings saved for the device, before slots are translated with
     * store.localId.
     */
    fun saveTournament(
        table: ClubTable,
        id: Long?,
        revision: Long?,
        name: String,
        members: List<Long>,
        sets: Int,
        finalSets: Int,
        onDone: () -> Unit
    ) =
        action {
            requireTournaments()
            require(members.size in setOf(2, 4, 8, 16, 32) && members.distinct().size == members.size && members.all { it >= 10L }) { "Assign every bracket slot to a different player." }
            require(sets in 1..99 && sets % 2 == 1 && finalSets in 1..99 && finalSets % 2 == 1) { "Choose a valid frame target." }
            lock(table).withLock {
                val api = client(table)
                // Tables on an older TV build cannot manage tournaments.
                require(
                    api.request("/health").optInt("tournament_control_version") >= 2
                ) { "Update this table's TV APK before creating or editing tournaments." }
                syncRoster(table, api)
                val body = JSONObject().put("name", name.trim())
                    .put("player_count", members.size)
                    .put("sets_total", sets)
                    .put("final_sets_total", finalSets)
                    .put("slots", JSONArray(members.map { store.localId(table.device, it) }))
                id?.let { body.put("tournament_id", it) }
                revision?.let { body.put("expected_revision", it) }
                // An id selects an upsert, checked against expected_revision when one is given.
                api.request(if (id == null) "/tournaments/create" else "/tournaments/upsert", body)
                // The list is reloaded from the table after the write, not patched locally.
                _tournaments.update {
                    val map = it.toMutableMap()
                    map[table.id] = api.request("/tournaments").getJSONArray("tournaments").objects()
                    map
                }
            }
            id?.let { refreshTournamentLocked(table, it) }
            withContext(Dispatchers.Main) { onDone() }
        }

    /**
     * Slots are translated to the table's local ids, as in saveTournament; details are refreshed
     * after the table lock is released.
     */
    fun arrangeTournamentRound(table: ClubTable, id: Long, revision: Long, round: Int, members: List<Long>, onDone: () -> Unit) = action {
        requireTournaments()
        lock(table).withLock {
            val client = client(table)
            client.request("/tournaments/arrange", JSONObject().put("tournament_id", id).put("expected_revision", revision).put("round", round).put("slots", JSONArray(members.map { store.localId(table.device, it) })))
        }
        refreshTournamentLocked(table, id)
        withContext(Dispatchers.Main) { onDone() }
    }

    /**
     * An explicit match must exist and also be playable; without one, the first playable match is
     * used. expected_frame is sent only when given.
     */
    fun startTournament(table: ClubTable, id: Long, matchId: Long? = null, expectedFrame: String? = null) = action {
        requireTournaments()
        supervisorScope { }
        lock(table).withLock {
            val client = client(table)
            val state = TableState.from(client.request("/venue/state"))
            require(state.tournamentControlVersion >= 2) { "Update this table's TV APK to use editable, resumable tournaments." }
            val detail = client.request("/tournaments/detail?tournament_id=$id")
            val matches = detail.getJSONArray("matches").objects()
            // An explicit match id wins; otherwise the first playable match is taken.
            val match = if (matchId != null) {
                matches.firstOrNull { it.getLong("id") == matchId }
            } else {
                matches.firstOrNull { it.optBoolean("can_play") }
            }
            require(match != null && match.optBoolean("can_play")) { "Select a playable match in the current round." }
            val request = JSONObject().put("tournament_id", id).put("tournament_match_id", match.getLong("id"))
            expectedFrame?.let { request.put("expected_frame", it) }
            client.request("/tournaments/start", request)
        }
        // Runs after the table lock is released, because sync takes the same lock.
        sync(table)
        refreshTournamentLocked(table, id)
    }

    /**
     * The table's list is replaced with what removeTournament returns, and detail and error
     * entries under "tableId:tournamentId" are dropped. The closing sync runs after onDone.
     */
    fun deleteTournament(table: ClubTable, id: Long, onDone: () -> Unit) = action {
        requireTournaments()
        lock(table).withLock {
            val data = removeTournament(client(table), id)
            _tournaments.update { it + (table.id to data) }
            val key = "${table.id}:$id"
            _tournamentDetails.update { it - key }
            _tournamentErrors.update { it - key }
        }
        _message.value = "Tournament deleted. Other tables and regular-game history are unchanged."
        withContext(Dispatchers.Main) { onDone() }
        sync(table)
    }

    /**
     * The setting request and the sync are separate steps, since sync needs the table lock
     * released.
     */
    fun tableSize(table: ClubTable, size: String) = action {
        lock(table).withLock {
            client(table).request("/settings/table-size", JSONObject().put("table_size", size))
        }
        sync(table)
    }

    /**
     * "wt" opens the file for writing and truncates it. A null stream fails the action and reaches
     * onError; use closes the writer even when writing fails.
     */
    fun export(
        uri: Uri,
        onDone: () -> Unit = {},
        onError: (String) -> Unit = {}
    ) = action(onError) {
        val output = context.contentResolver.openOutputStream(uri, "wt")
            ?: error("Could not open backup file.")
        BufferedWriter(OutputStreamWriter(output, Charsets.UTF_8)).use {
            it.write(store.exportBackup())
        }
        _message.value = "Full club backup saved, including player IDs, tables, history and loyalty."
        withContext(Dispatchers.Main) { onDone() }
    }

    /**
     * Reads the whole file, then restores without replacing existing data (replaceExisting false).
     */
    fun restore(
        uri: Uri,
        onDone: () -> Unit = {},
        onError: (String) -> Unit = {}
    ) = action(onError) {
        val input = context.contentResolver.openInputStream(uri)
            ?: error("Could not read backup file.")
        val data = BufferedReader(
            InputStreamReader(input, Charsets.UTF_8)
        ).use { it.readText() }
        restoreData(data, false)
        withContext(Dispatchers.Main) { onDone() }
    }

    /**
     * Writes the store's preferences text, built from the given preferences or null, to the chosen
     * file with truncation.
     */
    fun exportPreferences(uri: Uri, preferences: ClubPreferences? = null, onDone: () -> Unit = {}, onError: (String) -> Unit = {}) {
        action(onError) {
            val text = store.exportPreferences(preferences)
            val stream = context.contentResolver.openOutputStream(uri, "wt")
                ?: throw IllegalStateException("Could not open preferences file.")
            stream.bufferedWriter().use { it.write(text) }
            withContext(Dispatchers.Main) { onDone() }
        }
    }

    /**
     * Same flow as exportPreferences, with the roster text.
     */
    fun exportRoster(uri: Uri, preferences: ClubPreferences? = null, onDone: () -> Unit = {}, onError: (String) -> Unit = {}) {
        action(onError) {
            val text = store.exportRoster(preferences)
            val stream = context.contentResolver.openOutputStream(uri, "wt")
                ?: throw IllegalStateException("Could not open roster file.")
            stream.bufferedWriter().use { it.write(text) }
            withContext(Dispatchers.Main) { onDone() }
        }
    }

    /**
     * Reads the file and builds a preview; restorePrepared later applies the preview's backup with
     * replaceExisting true and its revision.
     */
    fun prepareRestore(uri: Uri, onReady: (ClubRestorePreview) -> Unit, onError: (String) -> Unit) {
        action(onError) {
            val raw = context.contentResolver.openInputStream(uri)?.bufferedReader()?.use { it.readText() }
                ?: error("Could not read backup file.")
            val preview = store.prepareRestore(raw)
            withContext(Dispatchers.Main) { onReady(preview) }
        }
    }

    fun restorePrepared(
        preview: ClubRestorePreview,
        onDone: () -> Unit = {},
        onError: (String) -> Unit = {}
    ) = action(onError) {
        restoreData(preview.backup, replaceExisting = true, revision = preview.revision)
        withContext(Dispatchers.Main) { onDone() }
    }

    /**
     * Holds pollLock and then webSyncLock, so no sweep or upload sees half-restored data. The
     * previous data is saved for recovery. generation is bumped, and all per-table caches and
     * flows are cleared so the next sweep rebuilds them from the tables.
     */
    private suspend fun restoreData(raw: String, replaceExisting: Boolean, revision: String? = null) {
        pollLock.withLock {
            webSyncLock.withLock {
                val oldVenueId = store.venueId
                store.restoreBackup(raw, replaceExisting, revision, recovery::save)
                // Fails every action queued before this point and cancels publications that have
                // not yet taken webSyncLock.
                generation += 1
                syncedRoster.clear()
                syncedBusiness.clear()
                languageSync.clear()
                _states.value = emptyMap()
                _tournaments.value = emptyMap()
                _tournamentDetails.value = emptyMap()
                _tournamentErrors.value = emptyMap()
                val oldSharing = webSharing.config()
                // The reconnect message is shown only when a token existed; the URL-only
                // configuration below is written whenever the venue id changed.
                val venueChanged = oldVenueId != store.venueId && oldSharing.token.isNotBlank()
                if (oldVenueId != store.venueId) {
                    // Drop the token so the restored club's new venue id is never shared with the old secret.
                    webSharing.configure(WebSharingConfig(oldSharing.url))
                }
                _message.value = if (venueChanged)
                    "Club restored. Reconnect the website with a new connection code for this club. A recovery copy is available in Backup and restore."
                else "Club restored. A recovery copy of the previous data is available in Backup and restore."
                refresh()
            }
        }
    }

    fun hasRecoveryBackup(): Boolean = recovery.exists()

    /**
     * A null stream reaches the elvis and fails the action; otherwise the recovery copy is written
     * with truncation.
     */
    fun exportRecovery(uri: Uri, onDone: () -> Unit = {}, onError: (String) -> Unit = {}) = action(onError) {
        val raw = recovery.read()
        context.contentResolver.openOutputStream(uri, "wt")?.bufferedWriter()?.use { it.write(raw) }
            ?: error("Could not open backup file.")
        withContext(Dispatchers.Main) { onDone() }
    }

    /**
     * Runs exportHistoryWriter as an action, passing the given games, preferences and file; its
     * failures reach onError.
     */
    fun exportHistory(uri: Uri, selected: List<ClubGame>? = null, preferences: ClubPreferences? = null, onDone: () -> Unit = {}, onError: (String) -> Unit = {}) =
        action(onError) { exportHistoryWriter(preferences, selected, uri, onDone) }
}
