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
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.supervisorScope
import kotlinx.coroutines.withTimeoutOrNull
import org.json.JSONObject

class ClubController(
    private val context: Context,
    private val pollEnabled: Boolean = true,
    websiteTransport: ((String, String, JSONObject) -> Unit)? = null,
    activationTransport: ((String, String, JSONObject) -> JSONObject)? = null,
    licenseGate: SignedLicenseGate? = null,
    recoveryTransport: ((JSONObject, String, String) -> JSONObject)? = null,
    licenseTransport: ((String, JSONObject) -> JSONObject)? = null,
    licenseKeyProvider: (() -> KeyPair?)? = ::approvedLicenseKeysOrNull
) {
    @Volatile
    private var generation = 0L

    val store = ClubStore(context)
    /**
     * activationTransport takes precedence over websiteTransport. With neither given, the
     * companion post function is used.
     */
    val webSharing: ClubWebSharing = when {
        activationTransport != null -> ClubWebSharing(context, store, activationTransport = activationTransport)
        websiteTransport != null -> ClubWebSharing(context, store, websiteTransport = websiteTransport)
        else -> ClubWebSharing(context, store, transport = ClubWebSharing.Companion::post)
    }
    // Serializes syncs of the in-memory snapshot to the website.
    private val webSyncLock = Mutex()
    /**
     * Holds the application context rather than the Context passed in, so it does not keep a
     * shorter-lived one alive.
     */
    private val recovery = ClubRestoreRecovery(context.applicationContext)
    private val discovery = TvDiscovery(context)
    private val connections = TableConnections(store, discovery)
    /**
     * Its isTableOnline lambda reads _states, which is initialized further down, so it is only
     * safe once construction has finished. A table counts as online if discovery sees its device
     * now or its last state says online. Recovery keys are created only when polling or when a
     * recovery transport is passed in.
     */
    private val tabletRecovery = TabletRecovery(
        context = context,
        store = store,
        webSharing = webSharing,
        tables = connections,
        keys = if (pollEnabled || recoveryTransport != null) TabletRecoveryCrypto.from(context) else null,
        recoveryDevices = { discovery.allForRecovery() },
        transport = recoveryTransport ?: ::postRecovery,
        isTableOnline = { table ->
            discovery.current("", table.device).isNotEmpty() || _states.value[table.id]?.online == true
        },
        syncLicense = { licensing.refresh(true) },
        autoRestore = true,
        pollEnabled = pollEnabled
    )
    /**
     * Initialized after tabletRecovery, whose syncLicense lambda reads this property;
     * TabletRecovery must not call that lambda while being constructed, or it sees licensing still
     * unset.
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
        recoveryPending = { tabletRecovery.pending }
        recoveryIdentity = { tabletRecovery.approvalIdentity }
        // Evaluates access once during construction, before any polling loop starts.
        tick()
    }
    /**
     * SupervisorJob keeps one failing loop from cancelling the other loops in this scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Conflated, so repeated signals sent before one is received collapse into a single pending
     * signal.
     */
    private val backupSignals = Channel<Unit>(Channel.CONFLATED)
    private val actions = Mutex()
    // Keeps the poll loop and the recovery loop from running at the same time.
    private val pollLock = Mutex()
    private val tableLocks = ConcurrentHashMap<String, Mutex>()
    private val syncedRoster = ConcurrentHashMap<String, Int>()
    private val languageSync = TabletLanguageSync()
    private val syncedBusiness = ConcurrentHashMap<String, Pair<String, Long>>()
    private val _clubUnlocked = MutableStateFlow(false)
    val clubUnlocked: StateFlow<Boolean> = _clubUnlocked.asStateFlow()

    private val _now = MutableStateFlow(System.currentTimeMillis())
    val now: StateFlow<Long> = _now.asStateFlow()
    private val _club = MutableStateFlow(ClubSnapshot())
    val club: StateFlow<ClubSnapshot> = _club.asStateFlow()
    private val _states = MutableStateFlow<Map<String, TableState>>(emptyMap())
    val states: StateFlow<Map<String, TableState>> = _states.asStateFlow()
    private val _busy = MutableStateFlow(false)
    val busy: StateFlow<Boolean> = _busy.asStateFlow()
    private val _message = MutableStateFlow<String?>(null)
    val message: StateFlow<String?> = _message.asStateFlow()
    private val _lastActionFailed = MutableStateFlow(false)
    val lastActionFailed: StateFlow<Boolean> = _lastActionFailed.asStateFlow()
    private val _tournaments = MutableStateFlow<Map<String, List<JSONObject>>>(emptyMap())
    val tournaments: StateFlow<Map<String, List<JSONObject>>> = _tournaments.asStateFlow()
    private val _tournamentDetails = MutableStateFlow<Map<String, JSONObject>>(emptyMap())
    val tournamentDetails: StateFlow<Map<String, JSONObject>> = _tournamentDetails.asStateFlow()
    private val _tournamentErrors = MutableStateFlow<Map<String, String>>(emptyMap())
    val tournamentErrors: StateFlow<Map<String, String>> = _tournamentErrors.asStateFlow()
    private val _pending = MutableStateFlow<List<PendingCommand>>(emptyList())
    val pending: StateFlow<List<PendingCommand>> = _pending.asStateFlow()

    init {
        if (pollEnabled) {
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
                                    refresh()
                                }
                                // Re-evaluate license access right after a recovery attempt.
                                licensing.tick()
                            }
                        } else {
                            tabletRecovery.mirror()
                        }
                    } catch (e: CancellationException) {
                        // Rethrown so that cancelling the scope stops the loop instead of being
                        // swallowed by the Exception catch below.
                        throw e
                    } catch (e: Exception) {
                        // Retried on the next pass.
                    }
                    // While recovery stays pending, attempts are spaced 10 s apart; once it
                    // clears, the wait ends within 250 ms and the next pass mirrors instead.
                    withTimeoutOrNull(10_000) {
                        while (isActive && tabletRecovery.pending) {
                            delay(250)
                        }
                    }
                }
            }
        }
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
            while (isActive) {
                // The first push comes 5 s after start, and later pushes follow 5 + 25 = 30 s
                // apart.
                delay(5_000)
                try {
                    // Both checks must pass. If either license or online access is off, this pass
                    // sends nothing.
                    if (licensing.active.value && licensing.gate.onlineAccessActive()) {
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
        if (!pollEnabled) {
            // Without polling, the snapshot is published once, on the constructing thread, and no
            // sweep loop runs.
            refresh()
        } else {
            scope.launch {
                var first = true
                while (isActive && pollEnabled) {
                    try {
                        // Shares pollLock with the recovery loop, so a sweep never overlaps a
                        // restore that clears the synced roster, business and language caches.
                        pollLock.withLock {
                            if (first) {
                                // Publish the cached snapshot once before the first network sweep.
                                refresh()
                                first = false
                            }
                            // Updated once per sweep, so it advances about every 2 s plus the
                            // sweep's own time.
                            _now.value = System.currentTimeMillis()
                            // A failing child launched by refreshScope does not cancel its sibling
                            // refreshes.
                            supervisorScope { refreshScope() }
                            refresh()
                        }
                    } catch (e: CancellationException) {
                        throw e
                    } catch (e: Exception) {
                        // Once the scope is cancelled, the loop exits without posting an error
                        // message.
                        if (!isActive) return@launch
                        // Falls back to a fixed text when the exception has no message.
                        _message.value = safeUiMessage(e.message ?: "Could not open club data. Retrying…")
                        _lastActionFailed.value = true
                    }
                    delay(2_000)
                }
            }
        }
    }

}
