package com.mivivex.tabletqueue.club

import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.caltevio.licensing.ProductPackage
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ClubController(
  private val context: Context,
  private val pollEnabled: Boolean = true,
) {
  private val store = ClubStore.get(context)
  private val discovery = TvDiscovery(context)
  private val licensing = TabletLicense(context)
  private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
  private var messageJob: Job? = null

  val license: StateFlow<LicenseState?> = licensing.license
  val deviceId: Flow<UUID> = store.deviceId
  val committedSettings: Flow<ClubSettings> = store.settings
  val entitlementNotices: Flow<String?> = licensing.entitlementNotices

  private val _clubUnlocked = MutableStateFlow(false)
  private val _states = MutableStateFlow<Map<String, TableState>>(emptyMap())
  private val _message = MutableStateFlow<String?>(null)
  private val started = AtomicBoolean(false)
  private val closed = AtomicBoolean(false)

  val packageAccess: ProductPackage
    get() = when {
      // Without polling and before entitlements are verified, every package feature is open, so
      // offline or preview use is not gated.
      !pollEnabled && !licensing.gate.entitlementsVerified -> ProductPackage.UNLIMITED
      else -> licensing.gate.productPackage
    }

  /**
   * Uses the same unverified, non-polling exemption as packageAccess, so the two checks always
   * agree.
   */
  fun tableAllowed(table: ClubTable): Boolean =
    (!pollEnabled && !licensing.gate.entitlementsVerified) || licensing.gate.permitsTable(table.id)

  val activeTableCount: Int
    get() = when {
      // Only a verified package with a table limit counts stored tables against the allowed set;
      // otherwise the count is the number of requested table ids.
      licensing.gate.entitlementsVerified && packageAccess.tableLimit != null ->
        store.snapshot().tables.count { licensing.gate.allowedTableIds.contains(it.id) }
      else -> licensing.requestedTableIds().size
    }

  /**
   * Compose-observable snapshot of controller state; only this module can write it.
   */
  inner class Session internal constructor(initialSettings: ClubSettings, initialTables: List<ClubTable>) {
    var settings by mutableStateOf(initialSettings)
      internal set
    var tables by mutableStateOf(initialTables)
      internal set
    var states by mutableStateOf<Map<String, TableState>>(emptyMap())
      internal set
    var clubUnlocked by mutableStateOf(false)
      internal set
    var isBusy by mutableStateOf(false)
      internal set
    var message by mutableStateOf<String?>(null)
      internal set
    var pairingCode: PairingCode by mutableStateOf(PairingCode("", "", 0, "", ""))
      internal set
    var license by mutableStateOf<LicenseState?>(null)
      internal set
    var deviceId by mutableStateOf<UUID?>(null)
      internal set
  }

  fun start() {
    // A second start, or a start after closed is set, throws IllegalStateException.
    check(!closed.get() && started.compareAndSet(false, true)) { "ClubController is single-use" }
    if (pollEnabled) startLoop()
  }

  internal suspend fun awaitStopped() {
    scope.coroutineContext[Job]?.join()
  }

  fun close() {
    scope.cancel()
    discovery.close()
  }

  private fun startLoop() {
    scope.launch {
      while (true) {
        if (pollEnabled) {
          val tables = store.tables.first()
          // Each table is touched before polling; any failure marks only that table down and the
          // loop moves on to the next.
          tables.forEach { table ->
            try {
              store.touch(table.id)
              poll(table)
            } catch (_: Exception) {
              store.markDown(table.id)
            }
          }
        }
        delay(if (pollEnabled) 2_000 else 1_000)
      }
    }
  }

  private suspend fun poll(table: ClubTable) {
    // A table without a device key for its club is sent to discovery instead of being polled.
    val key = store.deviceKey(table.clubId) ?: return discover(table)
    val target = TvTarget(table.id, table.name, table.endpoint, key)
    val api = TableApi(target)
    try {
      val json = api.request("/venue/state")
      val state = TableState.from(json)
      // Canonical history is requested only when the table's active flag flipped since the stored
      // value.
      acceptTableState(table, state, historyChanged = table.active != state.active)
    } catch (_: TableConflict) {
      // A conflict asks for re-pairing rather than marking the table down.
      store.requireRepairing(table.id)
      store.syncDiagnostics(api.logs)
    } catch (_: Exception) {
      store.markDown(table.id)
      store.syncDiagnostics(api.logs)
    }
  }

  private suspend fun discover(
    table: ClubTable,
    report: DiscoveryReport = DiscoveryReport(),
  ) {
    // Discovery needs a six-character pairing code.
    if (table.pairingCode.length != 6) return
    discovery.discover(
      table.id,
      targetId = UUID.fromString(table.id).takeIf { table.serviceVersion >= 3 },
      report = report,
    ).onSuccess {
      store.restoreDeviceKey(table.clubId, it)
      store.markPairing(table.clubId, it)
    }
    // Diagnostics are synced whether discovery succeeded or failed.
    store.syncDiagnostics(report)
  }

  internal suspend fun confirmTableState(
    table: ClubTable,
    api: TableApi,
    historyChanged: Boolean,
  ): Boolean {
    val state = TableState.from(api.request("/venue/state"))
    val previous = _states.value[table.id]
    // An inactive table counts as unchanged regardless of its frame.
    val unchanged = previous != null &&
      previous.active == state.active &&
      (!state.active || previous.frame == state.frame)
    // History is fetched again only when the table's state moved.
    val historySynced = !unchanged && syncHistory(table, api)
    val shouldSyncHistory = historyChanged || historySynced
    acceptTableState(table, state, shouldSyncHistory)
    return shouldSyncHistory
  }

  private suspend fun syncHistory(table: ClubTable, api: TableApi): Boolean {
    val token = store.historyToken(table.id)
    // No token means a full snapshot; otherwise the token is form-encoded, so "a b" is sent as
    // after=a+b.
    val path = if (token == null) "/venue/history" else "/venue/history?after=${java.net.URLEncoder.encode(token, "UTF-8")}"
    return runCatching {
      val response = api.request(path)
      val complete = response.has("games") && response.has("awards")
      store.recordHistory(
        table.id,
        response.arr("games").map { it.toGame() },
        response.arr("awards").map { it.toAward() },
        response.obj().str("historyToken"),
        isSnapshot = token == null,
      )
      // A response with both lists is acknowledged; an incomplete snapshot still counts as synced,
      // and an incomplete delta does not.
      if (complete) store.ackHistory(table.id, token) else token == null
    }.onFailure {
      store.syncDiagnostics(api.logs)
    }.getOrDefault(false)
  }

  internal fun acceptTableState(table: ClubTable, state: TableState, historyChanged: Boolean) {
    if (historyChanged) store.acceptCanonicalTableState(table.id, state)
    else store.acceptLiveTableState(table.id, state)
    _states.value = _states.value + (table.id to state)
  }

  fun historyPointsQuote(game: ClubGame, onLoaded: (HistoryPointsQuote) -> Unit) = action {
    val quote = store.historyPointsQuote(game)
    withContext(Dispatchers.Main) { onLoaded(quote) }
  }

  fun redeemHistory(game: ClubGame, member: Long, onDone: () -> Unit) = action {
    store.redeemHistory(game, member)
    refresh()
    _message.value = "Game marked FREE. Points deducted and reports updated."
    withContext(Dispatchers.Main) { onDone() }
    // The website sync runs after onDone, so its failure replaces the success message after the
    // caller has already been notified.
    syncWebsite()
  }

  fun adjustHistoryCharge(game: ClubGame, cents: Long, password: String, onDone: () -> Unit) = action {
    store.adjustGamePrice(game, cents, password)
    refresh()
    _message.value = "Game charge updated. History and reports updated."
    withContext(Dispatchers.Main) { onDone() }
    syncWebsite()
  }

  fun gameRemovalQuote(game: ClubGame, legacyEarners: Set<Long>, onLoaded: (GameRemovalQuote) -> Unit) = action {
    val quote = store.gameRemovalQuote(game, legacyEarners)
    withContext(Dispatchers.Main) { onLoaded(quote) }
  }

  fun removeGame(game: ClubGame, password: String, legacyEarners: Set<Long>, onDone: () -> Unit) = action {
    store.removeGame(game, password, legacyEarners)
    refresh()
    _message.value = "Game removed. Points, history and reports updated."
    withContext(Dispatchers.Main) { onDone() }
    syncWebsite()
  }

  fun resetLoyalty(password: String, onDone: () -> Unit) = action {
    // Checked inside action so a refusal appears as the message, not as a thrown exception.
    require(packageAccess.loyalty) { "Loyalty is available with Club and above." }
    require(_clubUnlocked.value) { "Unlock Club before resetting loyalty points." }
    store.resetLoyalty(password)
    refresh()
    _message.value = "All loyalty point balances reset to zero."
    withContext(Dispatchers.Main) { onDone() }
    syncWebsite()
  }

  fun dismissMessage() {
    _message.value = null
  }

  private fun action(
    onError: ((Throwable) -> Unit)? = null,
    notify: Boolean = true,
    block: suspend () -> Unit,
  ) {
    // While an action runs, further actions are dropped without any message.
    if (isBusy) return
    isBusy = true
    _message.value = null
    scope.launch {
      try {
        block()
      } catch (e: Exception) {
        onError?.invoke(e)
        // Exceptions become the message; a null message falls back to toString.
        _message.value = e.message ?: e.toString()
      } finally {
        isBusy = false
        if (notify) showTransientMessage()
      }
    }
  }

}
