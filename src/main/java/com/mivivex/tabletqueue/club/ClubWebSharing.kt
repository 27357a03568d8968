/*
 * Keeps this tablet's website connection in private shared preferences and exchanges JSON over
 * HTTPS POST with the website. A token is obtained by activation, which sends a request and then
 * polls, or by pairing with an eight-digit code. Disconnecting or marking the session replaced
 * clears that token. sync first exchanges pending charges with the store, then uploads the club
 * snapshot as numbered chunks and a final commit message, and skips the upload when a SHA-256
 * fingerprint is unchanged. Progress and errors are published through a StateFlow. Most mutating
 * methods are @Synchronized, sync is not, and the network transports are constructor parameters.
 */
package com.mivivex.tabletqueue.club

import android.content.Context
import android.os.SystemClock
import com.caltevio.licensing.LicenseAuthority
import java.net.HttpURLConnection
import java.net.URI
import java.net.URL
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Locale
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import org.json.JSONArray
import org.json.JSONObject

/**
 * Each transport reports failure by throwing, and the callers turn the thrown message into status.
 * A null chargeTransport turns off the charge exchange in sync, so the snapshot it was given is
 * uploaded as is.
 */
class ClubWebSharing(
    context: Context,
    private val store: ClubStore,
    private val pairTransport: (String, JSONObject) -> Unit = Companion::pairRequest,
    private val activationTransport: (String, String, JSONObject) -> JSONObject = Companion::activationRequest,
    private val chargeTransport: ((String, String, JSONObject) -> JSONObject)? = null,
    private val transport: (String, String, JSONObject) -> Unit = Companion::send,
) {
    /**
     * Holds url, token and enabled, plus pending activation and pairing requests as JSON strings,
     * the upload sequence, the last success time and account markers.
     */
    private val prefs = context.applicationContext.getSharedPreferences("club_web_sharing", Context.MODE_PRIVATE)

    /**
     * Initializers run in the order they are written, so this cleanup finishes before _status
     * reads the preferences.
     */
    init {
        // Drop any connection inherited from the original website unless this copy was already separated.
        if (!prefs.getBoolean("independent_copy_v1", false) || isOriginalWebsite(prefs.getString("url", "").orEmpty())) {
            if (!prefs.edit().clear().putBoolean("independent_copy_v1", true).commit()) {
                error("Could not disconnect the previous website connection.")
            }
        }
        // The stored address and the address inside each pending request are rewritten in
        // canonical form. One editor collects every change and is committed only when something
        // differed.
        val editor = prefs.edit()
        var changed = false
        val savedUrl = prefs.getString("url", "").orEmpty()
        val canonicalUrl = LicenseAuthority.canonicalWebsite(savedUrl)
        if (canonicalUrl != savedUrl) {
            editor.putString("url", canonicalUrl)
            changed = true
        }
        // A missing or unparsable pending record is skipped rather than treated as an error.
        listOf("activation_pending", "pending_pair").forEach { key ->
            val saved = runCatching { JSONObject(prefs.getString(key, "").orEmpty()) }.getOrNull() ?: return@forEach
            val current = saved.optString("url")
            val canonical = LicenseAuthority.canonicalWebsite(current)
            if (canonical != current) {
                saved.put("url", canonical)
                editor.putString(key, saved.toString())
                changed = true
            }
        }
        if (changed && !editor.commit()) error("Could not update the website address.")
    }

    /**
     * The status is rebuilt from preferences after a restart. The request code is the first six
     * characters of the request UUID with dashes removed and in upper case, so "3f2a9c1b-..."
     * gives "3F2A9C". If no request can be read, the code is blank.
     */
    private val _status = MutableStateFlow(
        WebSharingStatus(
            lastSuccess = prefs.getLong("last_success", 0),
            pending = prefs.contains("activation_pending"),
            requestCode = runCatching { JSONObject(prefs.getString("activation_pending", "").orEmpty()).getString("request").replace("-", "").take(6).uppercase(Locale.ROOT) }.getOrDefault(""),
        ),
    )
    val status: StateFlow<WebSharingStatus> = _status.asStateFlow()

    /**
     * Reads preferences on every call rather than caching, so sync can compare a fresh read with
     * its starting copy to notice a reconfiguration during an upload.
     */
    fun config(): WebSharingConfig = WebSharingConfig(
        url = prefs.getString("url", "").orEmpty(),
        token = prefs.getString("token", "").orEmpty(),
        enabled = prefs.getBoolean("enabled", false),
    )

    @Synchronized
    fun configure(value: WebSharingConfig) {
        // Validation runs before the editor opens, so invalid input throws and changes nothing.
        value.validate()
        val canonical = prefs.edit()
            .putString("url", LicenseAuthority.canonicalWebsite(value.url.trimEnd(*charArrayOf())))
            .putString("token", value.token)
            .putBoolean("enabled", value.enabled)
        // The editor is not committed yet, so config() still returns the old token here. The
        // replaced flag is cleared only when a different, non-blank token arrives.
        if (value.token.isNotBlank() && value.token != config().token) canonical.remove("session_replaced")
        // A blank token means disconnected. Pending requests, the last success time and the
        // account identifier go with it.
        if (value.token.isBlank()) {
            canonical.remove("last_success").remove("pending_pair").remove("activation_pending").remove("account_identifier")
        }
        if (!canonical.commit()) error("Could not save website connection.")
        // Clearing the fingerprint makes the next sync upload even if the club data is unchanged.
        lastFingerprint = ""
        _status.value = if (value.token.isBlank()) WebSharingStatus() else _status.value.copy(error = null)
    }

    /**
     * Stores the identifier and drops pending requests and the last success time without touching
     * url or token. check throws IllegalStateException if the commit fails.
     */
    internal fun saveRecoveredIdentifier(value: String) {
        check(prefs.edit().putString("account_identifier", value).remove("activation_pending").remove("pending_pair").remove("last_success").commit())
        lastFingerprint = ""; _status.value = WebSharingStatus()
    }
    fun accountIdentifier(): String = prefs.getString("account_identifier", "").orEmpty()
    fun sessionReplaced(): Boolean = prefs.getBoolean("session_replaced", false)
    /**
     * The account is read before configure runs, because configure with a blank token removes the
     * stored identifier. That identifier is then kept as last_account_identifier.
     */
    fun markSessionReplaced() {
        val account = accountIdentifier()
        configure(WebSharingConfig(url = "https://cueclub.example"))
        check(prefs.edit().putBoolean("session_replaced", true).putString("last_account_identifier", account).commit())
    }
    /**
     * Falls back to the identifier remembered by markSessionReplaced once the current one is
     * cleared.
     */
    fun lastAccountIdentifier(): String = accountIdentifier().ifBlank { prefs.getString("last_account_identifier", "").orEmpty() }
    fun hasPendingActivation(): Boolean = prefs.contains("activation_pending")

    @Synchronized
    fun requestActivation(rawUrl: String, rawIdentifier: String, code: String) {
        // Normalisation throws IllegalArgumentException on a bad address before any state is
        // saved.
        val url = activationWebsiteAddress(rawUrl)
        require(LicenseAuthority.isWebsite(url)) { "Activation uses cueclub.example." }
        val trimmedIdentifier = rawIdentifier.trim()
        // Email identifiers are compared in lower case. For phone numbers a leading "00" becomes
        // "+", so "0044..." is treated as "+44...".
        val identifier = if (trimmedIdentifier.contains("@")) {
            trimmedIdentifier.lowercase(Locale.ROOT)
        } else {
            trimmedIdentifier.replace(Regex(""), "").replace(Regex("^00"), "+")
        }
        require(identifier.contains("@") || identifier.matches(Regex(""))) { "Enter your account email or phone number with country code." }
        require(code.isNotBlank()) { "Enter the activation code." }
        // While a token is stored, activation may only be repeated for the same account. Switching
        // accounts requires disconnect first.
        require(config().token.isBlank() || (accountIdentifier().isNotBlank() && identifier == accountIdentifier())) { "Disconnect with the current account password before changing accounts." }
        val current = runCatching { JSONObject(prefs.getString("activation_pending", "").orEmpty()) }.getOrNull()
        // An unexpired request for the same address and identifier is reused, so a retry keeps its
        // request id and token. Otherwise a new request expires 900,000 ms, fifteen minutes, from
        // now.
        val request = if (current != null && current.optString("url") == url && current.optString("identifier") == identifier && current.optLong("expires") > System.currentTimeMillis()) {
            current
        } else {
            // A connected tablet re-activates with its existing token. Otherwise the token comes
            // from 32 random bytes.
            val installToken = config().token.ifBlank { ByteArray(32).also(SecureRandom()::nextBytes).joinToString("") { "".format(it) } }
            JSONObject().put("url", url).put("identifier", identifier).put("venue", store.venueId).put("token", installToken)
                .put("request", UUID.randomUUID().toString()).put("expires", System.currentTimeMillis() + 15 * 60_000)
        }
        // The request is saved before the network call, so pollActivation can finish the
        // activation after a failure or a restart.
        if (!prefs.edit().putString("activation_pending", request.toString()).commit()) error("Could not save activation request.")
        _status.value = _status.value.copy(working = true, error = null)
        try {
            val body = activationBody(request, "request").put("activationCode", code.trim())
            applyActivation(request, activationTransport(url, "/api/tablet/activation", body))
        } catch (error: Exception) {
            // These two server answers end the request. Any other failure leaves it pending with
            // its display code, so polling continues.
            if (error.message == "Incorrect activation code." || error.message == "Your previous tablet connection is saved. Choose Recover existing tablet and verify your account password.") {
                prefs.edit().remove("activation_pending").commit(); _status.value = _status.value.copy(pending = false)
            } else {
                val displayCode = request.getString("request").replace("-", "").take(6).uppercase(Locale.ROOT)
                _status.value = _status.value.copy(pending = true, requestCode = displayCode)
            }
            throw error
        } finally {
            // Runs after both success and the rethrow, so working never stays true.
            _status.value = _status.value.copy(working = false)
        }
    }

    /**
     * The address and expiry stay on the tablet. Only the identifier, venue, token and request id
     * are sent, with action "request" or "poll".
     */
    private fun activationBody(request: JSONObject, action: String): JSONObject = JSONObject()
        .put("recoveryVersion", 1).put("action", action).put("identifier", request.getString("identifier"))
        .put("venue", request.getString("venue")).put("token", request.getString("token")).put("request", request.getString("request"))

    /**
     * Approval saves the connection, drops the pending request and clears the fingerprint so the
     * next sync uploads. Any other status keeps the request pending.
     */
    private fun applyActivation(request: JSONObject, response: JSONObject) {
        if (response.optString("status") == "approved") {
            if (!prefs.edit().putString("url", request.getString("url")).putString("token", request.getString("token"))
                    .putBoolean("enabled", true).putString("account_identifier", request.getString("identifier")).remove("activation_pending").remove("last_success").commit()) {
                error("Could not save activation.")
            }
            lastFingerprint = ""
            _status.value = WebSharingStatus()
        } else {
            val code = request.getString("request").replace("-", "").take(6).uppercase(Locale.ROOT)
            _status.value = _status.value.copy(error = null, pending = true, requestCode = code)
        }
    }

    @Synchronized
    fun pollActivation() {
        // Returns quietly when nothing is pending or the record cannot be parsed.
        val request = runCatching { JSONObject(prefs.getString("activation_pending", "").orEmpty()) }.getOrNull() ?: return
        // An expired request is removed locally without contacting the website.
        if (request.optLong("expires") <= System.currentTimeMillis()) {
            prefs.edit().remove("activation_pending").commit()
            _status.value = _status.value.copy(pending = false, error = "Activation request expired. Submit a new request.")
            return
        }
        // Poll the website at most once every five seconds.
        val now = SystemClock.elapsedRealtime()
        // Uses elapsedRealtime, so wall-clock changes do not affect the throttle. A value of 0
        // means no poll yet in this instance.
        if (lastActivationPoll > 0 && now - lastActivationPoll < 5_000) return
        lastActivationPoll = now
        try {
            val url = request.getString("url")
            applyActivation(request, activationTransport(url, "/api/tablet/activation", activationBody(request, "poll")))
        } catch (cancellation: CancellationException) {
            throw cancellation
        } catch (error: Exception) {
            // Only messages starting with "Activation " are shown. Others, such as "Incorrect
            // activation code.", become the waiting message and the request stays pending.
            _status.value = _status.value.copy(error = error.message?.takeIf { it.startsWith("Activation ") } ?: "Waiting for an internet connection to check activation.")
        }
    }

    @Synchronized
    fun disconnect(password: String) {
        require(password.isNotBlank()) { "Enter your website account password." }
        val current = config(); require(current.token.isNotBlank()) { "Website is not connected." }
        // The website must accept the password first. If apiRequest throws, the local connection
        // is kept.
        apiRequest(current.url, "/api/tablet/disconnect", JSONObject().put("password", password), current.token)
        configure(WebSharingConfig())
    }

    @Synchronized
    fun pair(rawUrl: String, rawCode: String) {
        // Unlike activation, pairing accepts any address that validates. Only a trailing slash and
        // surrounding spaces are stripped before canonicalising.
        val url = LicenseAuthority.canonicalWebsite(rawUrl.trim().trimEnd('/'))
        WebSharingConfig(url = url, token = "".repeat(64), enabled = true).validate()
        // Non-digits are dropped, so "1234-5678" becomes "12345678" and passes the length check.
        val code = rawCode.filter { it in '0'..'9' }
        require(code.length == 8) { "Enter the eight-digit connection code from website Club admin." }
        // Only a hash of the code is stored. It lets a retry with the same code reuse the same
        // request id and token.
        val codeHash = MessageDigest.getInstance("SHA-256").digest(code.toByteArray()).joinToString("") { "".format(it) }
        val current = runCatching { JSONObject(prefs.getString("pending_pair", "").orEmpty()) }.getOrNull()
        val request = if (current != null && current.optString("url") == url && current.optString("venue") == store.venueId && current.optString("code_hash") == codeHash) {
            current
        } else {
            val installToken = ByteArray(32).also(SecureRandom()::nextBytes).joinToString("") { "".format(it) }
            JSONObject().put("url", url).put("venue", store.venueId).put("code_hash", codeHash)
                .put("token", installToken).put("request", UUID.randomUUID().toString())
        }
        // Saved before the network call. A failed pairTransport leaves the pending record in
        // place, and the exception reaches the caller.
        if (!prefs.edit().putString("pending_pair", request.toString()).commit()) error("Could not save website connection.")
        _status.value = _status.value.copy(working = true, error = null)
        try {
            pairTransport(url, JSONObject()
                .put("venue", store.venueId)
                .put("code", code)
                .put("token", request.getString("token"))
                .put("request", request.getString("request")))
            // The pairing token becomes the connection token only after the website has accepted
            // the code.
            if (!prefs.edit().putString("url", url).putString("token", request.getString("token")).putBoolean("enabled", true)
                    .remove("pending_pair").remove("last_success").commit()) error("Could not save website connection.")
            lastFingerprint = ""
            _status.value = WebSharingStatus()
        } finally {
            _status.value = _status.value.copy(working = false)
        }
    }

    /**
     * Volatile because sync reads and writes this outside the lock, while synchronized methods
     * reset it.
     */
    @Volatile private var lastFingerprint = ""
    /**
     * Only touched inside the synchronized pollActivation.
     */
    private var lastActivationPoll = 0L
    fun sync(club: ClubSnapshot, force: Boolean = false) {
        // A legacy recovery blocks publishing until it is explicitly allowed. The error stays in
        // status and nothing is sent.
        if (club.legacyRecovery && !club.recoveryPublicationAllowed) {
            _status.value = _status.value.copy(error = "Website sync is paused to protect existing online records. Review recovered data, then resume sync in Activation settings.")
            return
        }
        val current = config()
        // A disabled connection returns without touching status.
        if (!current.enabled) return
        try {
            current.validate()
            // Charges from the website are applied to the store before uploading, so the upload
            // reflects them.
            val publicClub = if (chargeTransport == null) club else {
                val charges = chargeTransport(current.url, current.token, JSONObject()
                    .put("action", "poll")
                    .put("venue", store.venueId))
                val received = charges.optJSONArray("requests").objects()
                if (received.isNotEmpty()) {
                    // Each charge yields a receipt. An IllegalArgumentException or
                    // IllegalStateException from applying a charge marks only that charge as
                    // rejected, with a message of up to 240 characters. Any other exception aborts
                    // the whole sync.
                    val receipts = JSONArray(received.map { charge ->
                        val receipt = JSONObject().put("", charge.getString(""))
                        try {
                            receipt.put("appliedAt", store.applyWebsiteCharge(charge)).put("state", "applied")
                        } catch (error: IllegalArgumentException) {
                            receipt.put("state", "rejected").put("error", safeUiMessage(error.message.orEmpty()).take(240))
                        } catch (error: IllegalStateException) {
                            receipt.put("state", "rejected").put("error", safeUiMessage(error.message.orEmpty()).take(240))
                        }
                    })
                    chargeTransport(current.url, current.token, JSONObject()
                        .put("action", "")
                        .put("venue", store.venueId)
                        .put("receipts", receipts))
                    // After applying charges, a fresh snapshot from the store replaces the one
                    // passed in.
                    store.snapshot()
                } else club
            }
            // The fingerprint hashes the snapshot's toString, so only changes that show up in that
            // text trigger an upload.
            val fingerprint = MessageDigest.getInstance("SHA-256")
                .digest(publicClub.toString().toByteArray())
                .joinToString("") { "".format(it) }
            if (!force && fingerprint == lastFingerprint) return
            _status.value = _status.value.copy(working = true, error = null)
            val chunks = ClubWebPayload.chunks(publicClub, ClubWebPayload::thumbnail)
            val uploadId = UUID.randomUUID().toString()
            // The sequence never decreases. If the stored value is 1,000 and the clock reads 900
            // after an adjustment, updated becomes 1,001.
            val updated = maxOf(System.currentTimeMillis(), prefs.getLong("sequence", 0L) + 1)
            if (!prefs.edit().putLong("sequence", updated).commit()) error("Check failed.")
            // Chunks carry index and total under one upload id. If the configuration changes
            // mid-upload, sending stops without a commit or an error, and the fingerprint is not
            // recorded.
            chunks.forEachIndexed { index, (kind, records) ->
                if (config() != current) return
                transport(current.url, current.token, JSONObject()
                    .put("venue", store.venueId)
                    .put("upload", uploadId)
                    .put("updated", updated)
                    .put("total", chunks.size)
                    .put("index", index)
                    .put("kind", kind)
                    .put("records", records))
            }
            if (config() != current) return
            // The commit message has no records. It tells the website that all chunks for this
            // upload id have been sent.
            transport(current.url, current.token, JSONObject()
                .put("venue", store.venueId)
                .put("upload", uploadId)
                .put("updated", updated)
                .put("total", chunks.size)
                .put("commit", true))
            // Recorded only after the commit, so any earlier failure makes the next sync resend
            // even unchanged data.
            lastFingerprint = fingerprint
            val now = System.currentTimeMillis()
            // apply writes in the background. Status is updated at once regardless.
            prefs.edit().putLong("last_success", now).apply()
            _status.value = WebSharingStatus(lastSuccess = now)
        } catch (cancellation: CancellationException) {
            throw cancellation
        } catch (error: Exception) {
            // Messages starting with "Website " or "A player" are shown as they are. This covers
            // the errors from send and chargeRequest, and anything else becomes a generic message.
            val message = error.message?.takeIf { it.startsWith("Website ") || it.startsWith("A player") }
                ?: "Website sync is unavailable. Check the connection and retry."
            _status.value = _status.value.copy(error = message)
        } finally {
            _status.value = _status.value.copy(working = false)
        }
    }

    companion object {
        /**
         * Activation calls carry no Authorization header.
         */
        private fun activationRequest(base: String, path: String, body: JSONObject): JSONObject =
            apiRequest(base, path, body)

        /**
         * Sends charge polls and receipts with the bearer token.
         */
        internal fun chargeRequest(base: String, token: String, body: JSONObject): JSONObject =
            apiRequest(base, "/api/sync/charges", body, token)

        internal fun apiRequest(base: String, path: String, body: JSONObject, token: String? = null): JSONObject {
            val connection = (URL("$base$path").openConnection() as HttpURLConnection).apply {
                connectTimeout = 8_000
                readTimeout = 10_000
                // With redirects off, a 3xx answer falls outside 200..299 and fails rather than
                // being followed.
                instanceFollowRedirects = false
            }
            try {
                connection.requestMethod = "POST"
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json")
                token?.let { connection.setRequestProperty("Authorization", "Bearer $it") }
                val bytes = body.toString().toByteArray(Charsets.UTF_8)
                connection.setFixedLengthStreamingMode(bytes.size)
                connection.outputStream.use { it.write(bytes) }
                val responseCode = connection.responseCode
                // errorStream can be null, which leaves response null, and that fails the parse
                // below.
                val stream = if (responseCode in 200..299) connection.inputStream else connection.errorStream
                // The text is cut to a per-path length: 500,000 for session, 300,000 for recovery,
                // 65,536 for charges, and 4,096 otherwise. A cut body usually fails to parse and
                // is treated as invalid.
                val response = stream?.bufferedReader()?.use { it.readText() }
                    ?.take(if (path == "/api/tablet/session") 500_000 else if (path.startsWith("/api/tablet/recovery")) 300_000 else if (path == "/api/sync/charges") 65_536 else 4096)
                val parsed = runCatching { JSONObject(response.orEmpty()) }.getOrNull()
                val valid = parsed != null && (parsed.optBoolean("") || (path == "/api/tablet/license" && parsed.optString("challenge").matches(Regex(""))))
                if (responseCode !in 200..299 || !valid) {
                    // Recovery and session callers see the server's own error text, up to 240
                    // characters. Other paths get a fixed message unless the error is one of the
                    // listed activation texts.
                    if (path.startsWith("/api/tablet/recovery") || path == "/api/tablet/session") {
                        error(parsed?.optString("error")?.takeIf(String::isNotBlank)?.take(240) ?: "Sign-in service unavailable. Please retry.")
                    }
                    if (path == "/api/sync/charges") error("Website charge sync is unavailable. Check the connection and retry.")
                    val knownActivationErrors = setOf(
                        "Your previous tablet connection is saved. Choose Recover existing tablet and verify your account password.",
                        "Incorrect activation code.", "Incorrect account password.", "This activation request was declined.",
                        "Activation request expired or was replaced. Submit a new request.", "Too many activation attempts. Retry in 15 minutes.",
                        "Too many password attempts. Retry in 15 minutes.", "Activation could not be completed. Check your account email or phone number, or contact the superadmin.",
                        "This account already has a connected tablet. Disconnect it using the account password before connecting another tablet.",
                    )
                    val serverError = parsed?.optString("error")
                        ?.takeIf(knownActivationErrors::contains)
                        ?: "Activation service unavailable. Check the address and internet connection."
                    error(serverError)
                }
                return parsed ?: error("Required value was null.")
            } finally { connection.disconnect() }
        }

        private fun pairRequest(base: String, body: JSONObject) {
            // Uses longer timeouts than apiRequest. The body is encoded in the platform default
            // charset, not explicit UTF-8.
            val connection = (URL("$base/api/tablet/pair").openConnection() as HttpURLConnection).apply {
                connectTimeout = 10_000
                readTimeout = 20_000
                instanceFollowRedirects = false
            }
            try {
                connection.requestMethod = "POST"
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json")
                val bytes = body.toString().toByteArray()
                connection.setFixedLengthStreamingMode(bytes.size)
                connection.outputStream.use { it.write(bytes) }
                val status = connection.responseCode
                val responseBody = (if (status in 200..299) connection.inputStream else connection.errorStream)
                    ?.bufferedReader()?.use { it.readText() }
                    ?.take(4_096)
                val response = runCatching { responseBody?.let(::JSONObject) }.getOrNull()
                // Any non-2xx status or unparsable body throws. Only the listed server messages
                // are shown, and everything else becomes the generic address message.
                if (status !in 200..299 || response?.optBoolean("") != true) {
                    val serverError = response?.optString("error").orEmpty()
                    error(
                        if (serverError in setOf(
                                "This connection code has expired. Generate a new code in Club admin.",
                                "This connection code was already used. Generate a new code in Club admin.",
                                "Too many attempts. Generate a new code in Club admin.",
                                "Invalid connection code. Check the eight digits.",
                                "Too many attempts. Try again in 15 minutes.",
                            )
                        ) {
                            serverError
                        } else {
                            "Website connection could not be completed. Check the address and retry."
                        }
                    )
                }
            } finally {
                connection.disconnect()
            }
        }

        /**
         * Sends one sync message with the bearer token and returns nothing.
         */
        private fun send(base: String, token: String, body: JSONObject) {
            val connection = (URL("${base.trimEnd(*charArrayOf())}/api/sync").openConnection() as HttpURLConnection).apply {
                connectTimeout = 10_000
                readTimeout = 20_000
                instanceFollowRedirects = false
            }
            try {
                connection.requestMethod = "POST"
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json")
                connection.setRequestProperty("Authorization", "Bearer $token")
                val bytes = body.toString().toByteArray()
                connection.setFixedLengthStreamingMode(bytes.size)
                connection.outputStream.use { it.write(bytes) }
                val status = connection.responseCode
                // Thrown as IllegalArgumentException. 401 and 403 ask for a new connection code,
                // and 409 reports an incomplete publication.
                if (status !in 200..299) throw IllegalArgumentException(
                    when (status) {
                        401, 403 -> "Website connection is no longer authorized. Generate a new connection code in website Club admin."
                        409 -> "Website publication was incomplete. It will retry automatically."
                        else -> "Website sync is unavailable (HTTP $status). Check the connection and retry."
                    },
                )
                // The success body is read and discarded. Only the status code matters.
                connection.inputStream.use { it.readBytes() }
            } finally { connection.disconnect() }
        }
    }
}

/**
 * Normalises a typed address for activation. Without a scheme, https is assumed. The result keeps
 * only the lower-case host and any port other than 443, so an input with capitals, port 443 and a
 * path becomes https plus the bare host.
 */
fun activationWebsiteAddress(raw: String): String {
    val text = raw.trim()
    require(text.isNotBlank()) { "Enter your website address, for example clubsite.example." }
    val parsed = runCatching { URI(if ("://" in text) text else "https://$text") }.getOrNull()
    // Non-HTTPS schemes, a missing host and embedded user info are all rejected with the same
    // message.
    if (parsed == null || !parsed.scheme.equals("https", ignoreCase = true) ||
        parsed.host.isNullOrBlank() || parsed.rawUserInfo != null
    ) {
        throw IllegalArgumentException("Enter a valid HTTPS website address, for example clubsite.example.")
    }
    val normalized = URI(
        "https", null, parsed.host.lowercase(),
        if (parsed.port == 443) -1 else parsed.port, null, null, null
    ).toASCIIString()
    // Validate the address with a dummy 64-character key.
    WebSharingConfig(normalized, "a".repeat(64), enabled = true).validate()
    return LicenseAuthority.canonicalWebsite(normalized)
}

/**
 * Matches the listed hosts or any subdomain of them, ignoring case and a trailing dot. An address
 * that cannot be parsed or has no host is not treated as original.
 */
internal fun isOriginalWebsite(url: String): Boolean {
    val host = runCatching { URI(url.trim()).host?.trimEnd('.')?.lowercase() }.getOrNull() ?: return false
    return listOf("queue-home.example", "queue-players.example").any {
        host == it || host.endsWith(".$it")
    }
}
