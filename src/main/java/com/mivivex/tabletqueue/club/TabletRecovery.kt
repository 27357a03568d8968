package com.mivivex.tabletqueue.club

import android.content.Context
import com.caltevio.licensing.LicenseAuthority
import com.caltevio.licensing.RecoveryProtocol
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Account sign-in and recovery of the club from the TVs: the club backup is mirrored, sealed
 * with the tablet's recovery key, to every reachable TV and read back after a sign-in. Written
 * from its callers (ClubController, MirrorCompleted, LegacyProbes, ProbeTable, RestoreCandidate).
 */
class TabletRecovery(
    private val context: Context,
    val store: ClubStore,
    private val webSharing: ClubWebSharing,
    tables: TableConnections,
    private val keys: TabletRecoveryCrypto?,
    private val recoveryDevices: suspend () -> List<DiscoveredTv>,
    private val transport: (JSONObject, String, String) -> JSONObject,
    private val cloudBackup: TabletCloudBackup,
    isTableOnline: (ClubTable) -> Boolean,
    private val syncLicense: suspend () -> Unit,
    private val autoRestore: Boolean,
    private val pollEnabled: Boolean,
) {
    val prefs = context.getSharedPreferences("tablet_recovery", Context.MODE_PRIVATE)
    val connections = tables
    val reachable = isTableOnline
    // Device id -> the mirror revision that TV confirmed.
    val acknowledged = ConcurrentHashMap<String, Long>()
    val status = MutableStateFlow("")
    val pending: Boolean get() = prefs.getBoolean("pending", false)
    val approvalIdentity: String? get() = keys?.tag

    suspend fun scan(): List<DiscoveredTv> = recoveryDevices()

    suspend fun direct(table: ClubTable, path: String, body: JSONObject?): JSONObject =
        connections.transport(table, path, body)

    /** Opens a TV's sealed copy; null when it is not this club's or not readable with this key. */
    fun verified(json: JSONObject, table: ClubTable): Triple<Long, String, ClubRestorePreview>? = runCatching {
        val raw = RecoveryProtocol.unpack(RecoveryProtocol.decrypt(json.getJSONObject("backup"), keys!!.backupKey, PURPOSE))
        require(JSONObject(raw).has("meta"))
        Triple(json.getLong("revision"), table.device, store.prepareRestore(raw))
    }.getOrNull()

    /** Mirrors the current backup to the reachable TVs once it changed. */
    suspend fun mirror() = coroutineScope {
        if (!pollEnabled || keys == null) return@coroutineScope
        val content = store.backupRevision()
        if (prefs.getString("mirrored", "") != content) {
            check(prefs.edit().putString("mirrored", content).putLong("revision", prefs.getLong("revision", 0L) + 1).commit())
        }
        val revision = prefs.getLong("revision", 0L)
        val sealed = RecoveryProtocol.encrypt(RecoveryProtocol.pack(store.exportBackup()), keys.backupKey, PURPOSE)
        val snapshot = JSONObject().put("revision", revision).put("venue", store.venueId).put("tag", keys.tag).put("backup", sealed)
        mirrorCompleted(this@TabletRecovery, Semaphore(4), revision, snapshot).forEach { acknowledged[it] = revision }
    }

    /** Restores the newest copy the TVs hold; true when the club was replaced. */
    suspend fun restoreFromTvs(): Boolean = coroutineScope {
        if (!autoRestore) return@coroutineScope false
        val best = scan().map { tv ->
            async { restoreCandidate(ClubTable("recovery-probe", "Recovered table", tv.device, tv.host, tv.port, tv.code)) }
        }.awaitAll().filterNotNull().maxByOrNull { it.first } ?: return@coroutineScope false
        store.restoreBackup(best.third.backup, true, best.third.revision, ClubRestoreRecovery(context)::save)
        check(prefs.edit().putLong("minimum", best.first).putBoolean("pending", false).commit())
        status.value = "Club restored from the TVs."
        true
    }

    /** Checks a website activation that is still waiting for approval. */
    suspend fun retryPrepared() = withContext(Dispatchers.IO) { webSharing.pollActivation() }

    suspend fun login(identifier: String, code: String) {
        val session = withContext(Dispatchers.IO) {
            transport(JSONObject().put("identifier", identifier).put("code", code).put("venue", store.venueId).put("tag", approvalIdentity), "", "/api/tablet/session")
        }
        start(session, identifier)
        // The account's cloud backup replaces the club; without one the session is adopted.
        cloudBackup.restore(session.getString("token"), session.getString("venue"), session.getString("secret"))
        check(prefs.edit().putBoolean("pending", autoRestore).commit())
        syncLicense()
    }

    /** Signs in and rebuilds tables and players from TVs paired by an older tablet. */
    suspend fun legacy(identifier: String, code: String, password: String) = coroutineScope {
        val session = withContext(Dispatchers.IO) {
            transport(JSONObject().put("identifier", identifier).put("code", code).put("password", password).put("tag", approvalIdentity), "", "/api/tablet/recovery")
        }
        start(session, identifier)
        store.setRecoveryOwner(session.getString("venue"), session.getString("secret"))
        legacyProbes(this@TabletRecovery).forEach { (table, answer) ->
            store.saveTable(table)
            store.importRecoveredCatalog(table, answer.getJSONArray("players"))
            store.markLegacyRecovery(table)
        }
        webSharing.saveRecoveredIdentifier(identifier)
        syncLicense()
    }

    private fun start(session: JSONObject, identifier: String) {
        check(prefs.edit().putString("session_venue", session.getString("venue")).commit())
        webSharing.configure(WebSharingConfig(LicenseAuthority.WEBSITE, session.getString("token"), true))
        status.value = "Signed in as $identifier."
    }

    private companion object {
        const val PURPOSE = "tablet-recovery"
    }
}
