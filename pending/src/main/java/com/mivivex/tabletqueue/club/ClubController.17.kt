package com.mivivex.tabletqueue.club

import android.app.Application
import android.net.Uri

import java.util.concurrent.ConcurrentHashMap

import kotlin.Pair
import kotlin.io.use

import com.mivivex.tabletqueue.R

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.json.JSONObject

class ClubController(
    application: Application,
    private val scope: CoroutineScope,
    private val client: ClubClient = ClubClient()
) {
    private val context = application.applicationContext

    /**
     * Volatile so that threads reading it see each increment made in restoreData.
     */
    @Volatile
    private var generation = 0L

    val store = ClubStore(context)
    val webSharing = ClubWebSharing(context)
    private val webSyncLock = Mutex()
    private val recovery = ClubRestoreRecovery(context)
    val licensing = TabletLicense(context)
    val clubUnlocked: StateFlow<Boolean> = licensing.unlocked

    /**
     * Ticks once a second and stops 5 s after the last collector leaves. Until the first tick it
     * holds the creation time.
     */
    val now: StateFlow<Long> = flow {
        while (true) {
            emit(System.currentTimeMillis())
            delay(1_000)
        }
    }.stateIn(scope, SharingStarted.WhileSubscribed(5_000), System.currentTimeMillis())

    /**
     * Eager, so the snapshot is current even before any screen collects it.
     */
    val club: StateFlow<ClubSnapshot> = store.snapshot.stateIn(scope, SharingStarted.Eagerly, store.current())

    private val _states = MutableStateFlow<Map<String, TableState>>(emptyMap())
    val states: StateFlow<Map<String, TableState>> = _states

    private val _busy = MutableStateFlow(false)
    val busy: StateFlow<Boolean> = _busy
    private val _message = MutableStateFlow(context.getString(R.string.club_ready))
    val message: StateFlow<String> = _message

    private val _lastActionFailed = MutableStateFlow(false)

    val lastActionFailed: StateFlow<Boolean> = _lastActionFailed
    private val _tournaments = MutableStateFlow<Map<String, List<JSONObject>>>(emptyMap())
    val tournaments: StateFlow<Map<String, List<JSONObject>>> = _tournaments
    private val _tournamentDetails = MutableStateFlow<Map<String, JSONObject>>(emptyMap())
    val tournamentDetails: StateFlow<Map<String, JSONObject>> = _tournamentDetails
    private val _tournamentErrors = MutableStateFlow<Map<String, String>>(emptyMap())
    val tournamentErrors: StateFlow<Map<String, String>> = _tournamentErrors
    private val syncedRoster = ConcurrentHashMap<String, Int>()
    private val syncedBusiness = ConcurrentHashMap<String, Pair<String, Long>>()
    private val tournamentHashes = java.util.concurrent.ConcurrentHashMap<String, String>()
    private val tournamentSyncLock = Mutex()
    private val tournamentWriteLock = java.util.concurrent.ConcurrentHashMap<String, Any>()
    private val sequenceLock = Mutex()
    private val pollLock = Mutex()
    private val languageSync = TabletLanguageSync(
        scope = scope,
        club = club,
        selectedCode = TabletLanguage::code,
        failureMessage = { context.getString(R.string.club_failed) },
        onFailed = { failed -> if (failed) _lastActionFailed.value = true },
    )

    /**
     * Polls the store every 100 ms while collected and stops 5 s after the last collector leaves.
     */
    val pending: StateFlow<List<PendingCommand>> = flow {
        while (true) {
            emit(store.pending())
            delay(100)
        }
    }.stateIn(scope, SharingStarted.WhileSubscribed(5_000), currentPending())


    fun exportPreferences(uri: Uri, preferences: ClubPreferences? = null, onDone: () -> Unit = {}, onError: (String) -> Unit = {}) {
        action(onError) {
            ensurePaintIds()
            val text = store.exportPreferences(preferences)
            // "wt" truncates the target, so a shorter export leaves none of the old file's bytes
            // behind.
            val stream = context.contentResolver.openOutputStream(uri, "wt")
                ?: throw IllegalStateException("Could not open preferences file.")
            stream.bufferedWriter().use { it.write(text) }
            withContext(Dispatchers.Main) { onDone() }
        }
    }

    fun exportRoster(uri: Uri, preferences: ClubPreferences? = null, onDone: () -> Unit = {}, onError: (String) -> Unit = {}) {
        action(onError) {
            ensurePaintIds()
            val text = store.exportRoster(preferences)
            val stream = context.contentResolver.openOutputStream(uri, "wt")
                ?: throw IllegalStateException("Could not open roster file.")
            stream.bufferedWriter().use { it.write(text) }
            withContext(Dispatchers.Main) { onDone() }
        }
    }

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
     * Holds pollLock and then webSyncLock for the whole restore, so no poll or web sync runs
     * against half-restored data. Any other path taking both locks must use the same order, or the
     * two can deadlock.
     */
    private suspend fun restoreData(raw: String, replaceExisting: Boolean, revision: String? = null) {
        pollLock.withLock {
            webSyncLock.withLock {
                val oldVenueId = store.venueId
                store.restoreBackup(raw, replaceExisting, revision, recovery::write)
                // Bumped once per restore while both locks are held, so work begun before the
                // restore can see that the data under it changed.
                generation += 1
                // The synced maps and the cached table and tournament state describe the previous
                // club. They are cleared so nothing from it is shown or skipped as already synced.
                syncedRoster.clear()
                syncedBusiness.clear()
                languageSync.clear()
                _states.value = emptyMap()
                _tournaments.value = emptyMap()
                _tournamentDetails.value = emptyMap()
                _tournamentErrors.value = emptyMap()
                // Read before the token is dropped below: venueChanged depends on whether the old
                // config still had a token.
                val oldSharing = webSharing.config()
                // True only when the venue id changed and a token existed, because only then does
                // the website need a new connection code.
                val venueChanged = oldVenueId != store.venueId && oldSharing.token.isNotBlank()
                if (oldVenueId != store.venueId) {
                    // Drop the token so the restored club's new venue id is never shared with the old secret.
                    webSharing.configure(WebSharingConfig(oldSharing.url))
                }
                _message.value = if (venueChanged)
                    "Club restored. Reconnect the website with a new connection code for this club. A recovery copy is available in Backup and restore."
                else "Club restored. A recovery copy of the previous data is available in Backup and restore."
                // Runs while both locks are still held, so the first reload after a restore comes
                // before any poll or sync.
                refresh()
            }
        }
    }

    fun hasRecoveryBackup(): Boolean = recovery.exists()


    fun exportRecovery(uri: Uri, onDone: () -> Unit = {}, onError: (String) -> Unit = {}) = action(onError) {
        val raw = recovery.read()
        context.contentResolver.openOutputStream(uri, "wt")?.bufferedWriter()?.use { it.write(raw) }
            ?: error("Could not open backup file.")
        withContext(Dispatchers.Main) { onDone() }
    }

    fun exportHistory(uri: Uri, selected: List<ClubGame>? = null, preferences: ClubPreferences? = null, onDone: () -> Unit = {}, onError: (String) -> Unit = {}) =
        action(onError) { exportHistoryFile(preferences, selected, uri, onDone) }
}
