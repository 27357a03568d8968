package com.mivivex.tabletqueue.club

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

class ClubController(
  val store: ClubStore,
  val licensing: TabletLicense,
  private val scope: CoroutineScope,
  private val pollEnabled: Boolean,
  private val websiteSync: WebsiteSync = WebsiteSync(),
  private val localResults: LocalResultStore? = null,
) {
  private val pollLock = Mutex()
  private val syncedRoster = ConcurrentHashMap<String, Int>()
  private val languageSync = TabletLanguageSync { store.tables }
  private val syncedBusiness = ConcurrentHashMap<String, Pair<String, Long>>()
  private val _states = MutableStateFlow<Map<String, TableState>>(emptyMap())
  val states: StateFlow<Map<String, TableState>> = _states
  private val _message = MutableStateFlow<String?>(null)
  val message: StateFlow<String?> = _message
  private val _tournaments = MutableStateFlow<Map<String, List<JSONObject>>>(emptyMap())
  val tournaments: StateFlow<Map<String, List<JSONObject>>> = _tournaments

  fun connect(existing: ClubTable?, name: String, code: String, gameFee: Long, onDone: () -> Unit) = action {
    connectTable(gameFee, this, existing, name, code, onDone)
  }

  fun retry(table: ClubTable) = action {
    if (pollEnabled) {
      licensing.heartbeat()
      licensing.refresh(true)
      requireTable(table)
    }
    sync(table)
  }

  fun removeTable(table: ClubTable, password: String, onDone: () -> Unit) = action(syncAfter = false) {
    // pollLock is taken before the table lock. Keeping that order everywhere stops two callers
    // from each holding one lock and waiting on the other.
    pollLock.withLock {
      lock(table).withLock {
        store.removeTable(table, password)
        syncedRoster.remove(table.id)
        syncedBusiness.remove(table.id)
        // This clears language sync for every table, not only the removed one.
        languageSync.clear()
        _states.update { it - table.id }
        _tournaments.update { it - table.id }
        refresh()
      }
    }
    withContext(Dispatchers.Main) { onDone() }
    // This runs in the background, after onDone.
    if (pollEnabled) scope.launch { removedTableMonitor() }
    _message.value = "Table removed. Players and saved history are kept."
    syncWebsite()
  }

  fun start(table: ClubTable, p1: Long, p2: Long, queue: List<Long>, onDone: () -> Unit, redeemMember: Long? = null, expectedFee: Long? = null) = action {
    if (store.recoveredTableNeedsPrice(table.id)) throw IllegalArgumentException("Set a price for this recovered table in Club before starting a game.")
    requireTable(table)
    if (!packageAccess.tabletQueue && queue.isNotEmpty()) throw IllegalArgumentException("The waiting queue is available with Club and above.")
    // Player ids below 10 are rejected, as is the same player twice.
    if (p1 < 10 || p2 < 10 || p1 == p2) throw IllegalArgumentException("Select two different players.")
    // Queued ids must be unique and must not include either current player.
    if (queue.distinct().size != queue.size || queue.any { it == p1 || it == p2 }) throw IllegalArgumentException("A current player cannot also be queued.")
    // supervisorScope waits for the licence refresh, but a failure in that child does not cancel
    // this start.
    supervisorScope { launch { licensing.refresh(true) } }
    val state = _states.value[table.id]
    if (state?.online != true) throw IllegalArgumentException("Reconnect this TV before starting a game.")
    lock(table).withLock {
      val api = client(table)
      // The cached online flag above can be stale, so the table's live state is re-read under its
      // lock to reject a second game.
      if (TableState.from(api.request("/venue/state")).active) throw IllegalArgumentException("This table already has a game.")
      val frame = UUID.randomUUID().toString()
      val body = JSONObject().put("frame_id", frame).put("players", JSONArray(listOf(p1, p2))).put("queue", JSONArray(queue))
      // The start is stored before flushPending, which sends it with any other pending requests.
      store.enqueue(table, frame, "/venue/start", body, listOf(p1, p2), redeemMember, expectedFee)
      refresh()
      confirmTableState(table, api, flushPending(table, api))
    }
    withContext(Dispatchers.Main) { onDone() }
  }
}
