/*
 * Keeps a per-account cloud copy of the club store. restore downloads and checks the server's
 * backup, or adopts the session when there is none, and then binds the token and server revision
 * in shared preferences. sync exports the store, seals it under a fresh random key, stages it in a
 * local file and sends it through a prepare, transfer and commit exchange with the backup
 * endpoint. Preferences hold the shared state (token, base revision, fingerprint, saved_at and the
 * pending prepare record), so an interrupted upload can be resumed or reconciled after a restart.
 */
package com.mivivex.tabletqueue.club

import android.content.Context
import com.caltevio.licensing.RecoveryProtocol
import org.json.JSONObject
import java.io.ByteArrayOutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.UUID

/**
 * web receives the request body, the token and the endpoint path. files receives an address plus
 * bytes to PUT, or null to GET. now drives the 30-second throttle and the two-hour staleness
 * check.
 */
class TabletCloudBackup(
    context: Context,
    private val store: ClubStore,
    private val web: (JSONObject, String, String) -> JSONObject,
    private val files: (String, ByteArray?) -> ByteArray = ::cloudFile,
    private val now: () -> Long = System::currentTimeMillis,
) {
    private val context = context.applicationContext
    private val prefs = context.getSharedPreferences("account_cloud_backup", Context.MODE_PRIVATE)
    /**
     * Holds the sealed envelope between prepare and commit, and is deleted after every commit or
     * token reset.
     */
    private val upload = java.io.File(context.filesDir, "account-cloud-upload.json")
    /**
     * Kept only in memory, so a new instance may sync at once. It is advanced before any network
     * work, so an attempt that throws still waits 30 seconds.
     */
    private var nextAttempt = 0L

    private fun api(token: String, body: JSONObject) =
        web(body, token, "/api/tablet/backup")

    private fun state(token: String): JSONObject =
        api(token, JSONObject().put("action", "status"))

    /**
     * Rows are {key, value} objects, and single throws when the key is absent or appears more than
     * once.
     */
    private fun JSONObject.meta(key: String): JSONObject {
        val rows = getJSONArray("meta")
        return (0 until rows.length()).map { rows.getJSONObject(it) }
            .single { it.getString("key") == key }
    }

    // Drops queued work and pairing entries that must not travel with a backup.
    private fun JSONObject.clearInFlight() {
        put("pending", org.json.JSONArray())
        val rows = getJSONArray("meta")
        put("meta", org.json.JSONArray((0 until rows.length()).map { rows.getJSONObject(it) }.filterNot {
            it.getString("key").startsWith("pair_pending:")
        }))
    }

    /**
     * Returns true when a cloud backup replaced the local store, and false when none existed and
     * the current session was adopted instead.
     */
    fun restore(token: String, venue: String, secret: String): Boolean {
        val status = state(token)
        if (status.getString("venue") != venue) {
            throw IllegalArgumentException("Account backup belongs to another club.")
        }
        val backup = status.optJSONObject("backup")
        if (backup != null) {
            val encrypted = files(backup.getString("url"), null)
            // The byte count and the lowercase SHA-256 hex must both match the server's record
            // before anything is parsed, so a truncated download is rejected.
            if (encrypted.size != backup.getInt("bytes") ||
                digest(encrypted) != backup.getString("digest")) {
                throw IllegalArgumentException("Cloud backup is incomplete. Retry when online.")
            }
            val envelope = JSONObject(encrypted.toString(Charsets.UTF_8))
            // Decryption uses the base64 key kept in the server's backup record and the same label
            // that sync passes when encrypting.
            val plain = RecoveryProtocol.unpack(
                RecoveryProtocol.decrypt(
                    envelope,
                    RecoveryProtocol.un64(backup.getString("key")),
                    "account-cloud-backup-v1",
                ),
            )
            val cloudStore = JSONObject(plain)
            // The venue is checked a second time, against the decrypted store itself, not just the
            // server's status.
            if (cloudStore.meta("venue_id").getString("value") != venue) {
                throw IllegalArgumentException("Failed requirement.")
            }
            // The secret given by the caller replaces the stored one before the store is written
            // locally.
            cloudStore.meta("secret").put("value", secret)
            cloudStore.clearInFlight()
            store.restoreBackup(
                cloudStore.toString(),
                true,
                store.prepareRestore(cloudStore.toString()).revision,
                ClubRestoreRecovery(context)::save,
            )
        } else {
            store.adoptAccountSession(venue, secret)
        }
        // clear() also drops the fingerprint and any pending record, so the next sync re-uploads
        // even unchanged content. commit() is synchronous, so its result shows whether the write
        // persisted.
        if (!prefs.edit().clear().putString("token", token)
                .putLong("base", status.getLong("revision")).commit()) {
            throw IllegalStateException("Check failed.")
        }
        upload.delete()
        nextAttempt = 0L
        return backup != null
    }

    /**
     * Returns false for a blank token, while throttled, or when the content fingerprint is
     * unchanged. Returns true once a backup is committed or a pending one is found already
     * committed.
     */
    fun sync(token: String): Boolean {
        if (token.isBlank() || now() < nextAttempt) return false
        // For example, a call at 100000 sets 130000, so a call at 120000 returns false.
        nextAttempt = now() + 30_000L
        // On the first sync for a new token, the token is bound, but only if the server holds no
        // backup that would be overwritten.
        if (prefs.getString("token", "") != token) {
            val status = state(token)
            if (status.getString("venue") != store.venueId) {
                throw IllegalArgumentException("Failed requirement.")
            }
            if (status.optJSONObject("backup") != null) {
                throw IllegalArgumentException("Sign in again to restore the saved account backup before uploading.")
            }
            if (!prefs.edit().clear().putString("token", token)
                    .putLong("base", status.getLong("revision")).commit()) {
                throw IllegalStateException("Check failed.")
            }
            upload.delete()
        }
        var pending = prefs.getString("pending", null)?.let(::JSONObject)
        // A prepared upload whose file is gone or which is older than two hours is checked against the server.
        if (pending != null && (!upload.exists() || now() - pending.optLong("created") > 2 * 60 * 60_000L)) {
            val server = state(token)
            // A matching id means the earlier commit reached the server, so it is recorded as done
            // without uploading again.
            if (server.optJSONObject("backup")?.optString("id") == pending.getString("id")) {
                if (!prefs.edit()
                        .putLong("base", server.getLong("revision"))
                        .putString("fingerprint", pending.getString("fingerprint"))
                        .putLong("saved_at", now())
                        .remove("pending")
                        .commit()) {
                    throw IllegalStateException("Check failed.")
                }
                upload.delete()
                return true
            }
            // If the server moved past the revision this upload was built on, the upload is
            // refused. Otherwise the stale pending record is dropped and rebuilt below.
            if (server.getLong("revision") != pending.getLong("base")) {
                throw IllegalArgumentException("Sign in again to restore the saved account backup before uploading.")
            }
            if (!prefs.edit().remove("pending").commit()) {
                throw IllegalStateException("Check failed.")
            }
            upload.delete()
            pending = null
        }
        if (pending == null) {
            val cloudStore = JSONObject(store.exportBackup()).apply {
                // Removing the export time means identical content yields an identical digest,
                // which the fingerprint check relies on.
                remove("exported_at")
                clearInFlight()
            }
            val plain = cloudStore.toString()
            val digest = TabletRecoveryCrypto.digest(plain)
            // Unchanged content returns before any server call.
            if (prefs.getString("fingerprint", "") == digest) return false
            val bytes = plain.toByteArray(Charsets.UTF_8)
            // The plaintext is capped at 64 MiB here, and the sealed envelope at LIMIT (16 MiB)
            // below.
            if (bytes.size > 64 * 1024 * 1024) {
                throw IllegalArgumentException("Club history exceeds the automatic backup limit. Export a full club backup in settings; local data is kept.")
            }
            val key = ByteArray(32).also(SecureRandom()::nextBytes)
            val envelope = RecoveryProtocol.encrypt(
                RecoveryProtocol.pack(plain),
                key,
                "account-cloud-backup-v1",
            ).toString().toByteArray(Charsets.UTF_8)
            if (envelope.size > LIMIT) throw IllegalArgumentException("Club backup exceeds 16 MB. Local data is kept.")
            // Writing to a temporary file and renaming it means the upload file never holds a
            // partial envelope. The existing file is deleted first because renameTo may fail when
            // its target exists.
            val temporary = java.io.File(context.filesDir, "account-cloud-upload.tmp").apply {
                writeBytes(envelope)
            }
            if (upload.exists() && !upload.delete()) throw IllegalStateException("Check failed.")
            if (!temporary.renameTo(upload)) throw IllegalStateException("Could not prepare the account backup.")
            // base is the revision this upload builds on. digest and bytes describe the envelope
            // for the server and for restore, and fingerprint and created stay local.
            pending = JSONObject()
                .put("action", "prepare")
                .put("id", UUID.randomUUID().toString())
                .put("base", prefs.getLong("base", 0))
                .put("digest", digest(envelope))
                .put("bytes", envelope.size)
                .put("key", RecoveryProtocol.b64(key))
                .put("fingerprint", digest)
                .put("created", now())
            // The record is persisted before any network call, so a crash after prepare can be
            // reconciled on the next sync.
            if (!prefs.edit().putString("pending", pending.toString()).commit()) {
                throw IllegalStateException("Check failed.")
            }
        }
        val current = requireNotNull(pending)
        // The copy lets the local-only fields be stripped without altering current.
        val prepared = JSONObject(current.toString())
            .apply { remove("fingerprint"); remove("created") }
        val accepted = api(token, prepared)
        // A prepare reply marked committed is used as the result with no transfer. Otherwise the
        // staged file is PUT to the returned url and a commit with the same id follows.
        val result = if (accepted.optBoolean("committed")) {
            accepted
        } else {
            // A missing file reports length 0, so it fails this 1..LIMIT check just as an
            // oversized one does.
            if (upload.length() !in 1..LIMIT.toLong()) {
                throw IllegalArgumentException("Backup upload needs preparing again.")
            }
            files(accepted.getString("url"), upload.readBytes())
            api(token, JSONObject().put("action", "commit").put("id", current.getString("id")))
        }
        if (!prefs.edit()
                .putLong("base", result.getLong("revision"))
                .putString("fingerprint", current.getString("fingerprint"))
                .putLong("saved_at", now())
                .remove("pending")
                .commit()) {
            throw IllegalStateException("Check failed.")
        }
        upload.delete()
        return true
    }

    companion object {
        /**
         * 16 MiB is 16777216 bytes, and it caps both the envelope built in sync and downloads read
         * in cloudFile.
         */
        const val LIMIT = 16 * 1024 * 1024

        /**
         * Each byte becomes two lowercase hex digits (0x0a gives "0a"), producing 64 characters.
         */
        fun digest(bytes: ByteArray) = MessageDigest.getInstance("SHA-256")
            .digest(bytes).joinToString("") { "%02x".format(it) }

        // Uploads the body when given, otherwise downloads the file at the storage address.
        private fun cloudFile(url: String, upload: ByteArray?): ByteArray {
            val parsed = URL(url)
            // The system property club.storage (an HTTPS origin) points the storage host at a stand-in on this machine.
            val storage = URL(System.getProperty("club.storage") ?: "https://tablet-backup.supabase.example")
            // The address must be HTTPS on the storage host, on the default port, 443 or the
            // storage URL's port (-1 when unspecified), under the object path.
            if (parsed.protocol != "https" ||
                parsed.host != storage.host ||
                parsed.port !in listOf(-1, 443, storage.port) ||
                !parsed.path.startsWith("/storage/v1/object/")) {
                throw IllegalArgumentException("Invalid account backup address.")
            }
            val connection = parsed.openConnection() as HttpURLConnection
            try {
                // Redirects are not followed, so a 3xx reply falls through to the non-2xx failure
                // below.
                connection.instanceFollowRedirects = false
                connection.connectTimeout = 15_000
                connection.readTimeout = 30_000
                upload?.let {
                    connection.requestMethod = "PUT"
                    connection.doOutput = true
                    connection.setRequestProperty("Content-Type", "application/json")
                    // A fixed length sends the body with a known Content-Length instead of
                    // buffering it first.
                    connection.setFixedLengthStreamingMode(it.size)
                    connection.outputStream.use { stream -> stream.write(it) }
                }
                val code = connection.responseCode
                // An upload rejected because the object already exists counts as done.
                if (upload != null && code in listOf(400, 409)) {
                    // At most 2048 characters of the error body are read, and a missing error
                    // stream gives an empty text.
                    val text = connection.errorStream?.bufferedReader()?.use { it.readText().take(2048) }
                        .orEmpty()
                    if (text.contains("Duplicate", ignoreCase = true) ||
                        text.contains("already exists", ignoreCase = true)) return ByteArray(0)
                }
                if (code !in 200..299) {
                    throw IllegalArgumentException("Cloud backup transfer failed. Retry when online.")
                }
                // Uploads return an empty array, which sync ignores.
                if (upload != null) return ByteArray(0)
                val output = ByteArrayOutputStream()
                connection.inputStream.use { input ->
                    val buffer = ByteArray(8 * 1024)
                    while (true) {
                        val read = input.read(buffer)
                        if (read < 0) break
                        // The running total may reach exactly LIMIT, and one byte more throws
                        // before it is written.
                        if (output.size() + read > LIMIT) {
                            throw IllegalArgumentException("Cloud backup is too large.")
                        }
                        output.write(buffer, 0, read)
                    }
                }
                return output.toByteArray()
            } finally { connection.disconnect() }
        }
    }
}
