package com.mivivex.tabletqueue.club

import android.content.Context
import android.os.SystemClock
import com.caltevio.licensing.ProductPackage
import com.caltevio.licensing.SignedLicenseGate
import java.security.KeyPair
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * The tablet's licence: the signed lease held by [gate], fetched from the licence server through
 * the website transport and pushed to the TVs. Written from its callers (ClubController,
 * ConnectTable, FindFresh, RefreshAll, HeartbeatAll, HeartbeatLease and the licence screens).
 */
class TabletLicense(
    context: Context,
    private val store: ClubStore,
    private val webSharing: ClubWebSharing,
    val connections: TableConnections,
    val gate: SignedLicenseGate = SignedLicenseGate(
        prefs = context.getSharedPreferences("tablet_license", Context.MODE_PRIVATE),
        bootId = BootIdSupplier(context),
    ),
    @Suppress("unused") private val keyProvider: (() -> KeyPair?)? = null,
    transport: ((String, JSONObject) -> JSONObject)? = null,
    @Suppress("unused") private val approvalIdentity: Any? = null,
) {
    // Device id -> the lease last pushed to that TV.
    val tvApprovals = context.getSharedPreferences("tablet_license_tvs", Context.MODE_PRIVATE)
    private val transport = transport ?: { path, body ->
        val config = webSharing.config()
        ClubWebSharing.apiRequest(config.url, path, body, config.token)
    }
    var recoveryPending: () -> Boolean = RecoveryPending
    var recoveryIdentity: () -> Any? = RecoveryIdentity
    private val monthlyCapable = ConcurrentHashMap<String, Boolean>()
    private val refreshLock = Mutex()
    private var lastRefresh = 0L

    private val _active = MutableStateFlow(false)
    val active: StateFlow<Boolean> = _active.asStateFlow()
    private val _recovering = MutableStateFlow(false)
    val recovering: StateFlow<Boolean> = _recovering.asStateFlow()
    private val _subscription = MutableStateFlow(TabletSubscription())
    val subscription: StateFlow<TabletSubscription> = _subscription.asStateFlow()
    private val _productPackage = MutableStateFlow(ProductPackage.STARTER)
    val productPackage: StateFlow<ProductPackage> = _productPackage.asStateFlow()
    private val _detail = MutableStateFlow("")
    val detail: StateFlow<String> = _detail.asStateFlow()

    private fun binding() = SignedLicenseGate.binding(store.venueId, store.secret)

    // The saved plan selection, or every stored table when none was saved.
    fun requestedTableIds(): Set<String> =
        store.preferredPlanTables() ?: store.snapshot().tables.map { it.id }.toSet()

    /** Restores the cached lease once, keeps the gate's clock checkpoint and publishes its state. */
    fun tick() {
        gate.restore(store.venueId, binding())
        gate.checkpoint()
        _recovering.value = recoveryPending()
        _subscription.value = TabletSubscription.read(gate)
        _productPackage.value = gate.productPackage
        _detail.value = gate.description()
        _active.value = gate.active()
    }

    fun reset() {
        gate.clear()
        tvApprovals.edit().clear().apply()
        lastRefresh = 0L
        tick()
    }

    /**
     * Asks the TVs for fresh nonces, the licence server for a lease naming them, and pushes an
     * accepted lease to the TVs. Without force this runs at most once a minute.
     */
    suspend fun refresh(force: Boolean = false) {
        refreshLock.withLock {
            if (!force && lastRefresh != 0L && SystemClock.elapsedRealtime() - lastRefresh < 60_000) return
            lastRefresh = SystemClock.elapsedRealtime()
            if (webSharing.config().token.isBlank()) return@withLock tick()
            try {
                coroutineScope {
                    val ids = requestedTableIds()
                    val fresh = findFresh(store.snapshot().tables.filter { it.id in ids }, this@TabletLicense, monthlyCapable)
                    val body = JSONObject().put("venue", store.venueId).put("binding", binding())
                        .put("nonce", gate.challenge(true)).put("table_ids", JSONArray(ids.toList()))
                        .put("targets", JSONArray(fresh.map { (table, nonce, _) ->
                            JSONObject().put("device", table.device).put("nonce", nonce)
                                .put("monthly_access", monthlyCapable[table.device] == true)
                        }))
                    val lease = withContext(Dispatchers.IO) { transport("/api/tablet/license", body) }.getString("lease")
                    if (gate.accept(lease, store.venueId, binding())) refreshAll(fresh, this@TabletLicense, lease)
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // The cached lease stays in force until its own expiry; retried on a later pass.
            }
            tick()
        }
    }

    /** Keeps each TV's lease alive, or hands local emergency access to the selected TVs. */
    suspend fun heartbeat() = coroutineScope {
        val tables = store.snapshot().tables
        val emergency = gate.emergencyCode()
        if (emergency != null && gate.isLocalEmergency()) heartbeatAll(tables, this@TabletLicense, emergency, requestedTableIds())
        else tables.forEach { heartbeatLease(this@TabletLicense, it) }
        tick()
    }

    suspend fun useEmergencyCode(code: String): Boolean {
        val ids = requestedTableIds()
        val devices = store.snapshot().tables.filter { it.id in ids }.map { it.device }.toSet()
        val accepted = gate.activateEmergency(code, store.venueId, binding(), ids, devices)
        if (accepted) heartbeat() else tick()
        return accepted
    }
}

/** No approved licence key pair is provisioned on this tablet; none is ever generated here. */
internal fun approvedLicenseKeysOrNull(): KeyPair? = null
