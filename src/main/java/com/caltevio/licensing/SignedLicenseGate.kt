/*
 * Verifies RS256-signed leases offline against the embedded RSA public key and turns their payload
 * into access state: status, plan, package, table and device allowlists, billing, trial and online
 * windows. A caller gets a nonce from challenge and passes the signed token to accept, which
 * checks the token and fills the fields. accept also persists the lease, and restore later replays
 * it with restoring = true and re-applies any stored local emergency code. Time is a trusted epoch
 * anchored to the elapsed clock, so deadlines follow elapsed time rather than the wall clock.
 * checkpoint saves that trusted time, tagged with the boot id, to the optional SharedPreferences.
 */
package com.caltevio.licensing

import android.content.SharedPreferences
import android.os.SystemClock
import android.util.Base64
import org.json.JSONArray
import org.json.JSONObject
import java.security.KeyFactory
import java.security.MessageDigest
import java.security.SecureRandom
import java.security.Signature
import java.security.spec.X509EncodedKeySpec

/**
 * Cryptographic offline access gate. Validates RS256 signed tokens without
 * any remote endpoint and tracks a cold-start-resistant deadline using the
 * elapsed clock plus a persisted roll-forward trusted epoch.
 */
class SignedLicenseGate(
    private val publicKey: String =
        "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAxikM2iJhrMNqJQhCScrlNvHTy7meCGrorO4SzUZ/fnHF5ZVDd9/Brv0fHfekZt/FAOuplgOnA2gXe5nEG+QO5SSH58L507Ix+7kwg8oQ8f7uq8k3wIig+a+x0aj/4inDz4OzF34c/o6MKWXZs8FrzqluIzktYNgAcBrP4vqtUD2CP5pu1nqHi1xyjNl/8ZH9SBS+Cawq6XNxQ2z77+PFx5uD5n0DGUDhKVLBp+XR1KbTphIPQefd6oslDAtv2Kszf90zz6KLMBB3qQZDW2hzvyS1HxJUTmimAyAc2idAbA4TsbPnqCLLeFqwZI+cTXM4ljgRjnNs1uBAqblaJcEQdwIDAQAB",
    private val elapsed: () -> Long = { SystemClock.elapsedRealtime() },
    private val prefs: SharedPreferences? = null,
    private val wall: () -> Long = { System.currentTimeMillis() },
    private val bootId: () -> String = { "" }
) {
    // accepted holds the last accepted raw token or the "offline:" marker set by
    // activateEmergency. While it is empty, trustedNowMillis returns null and matchesContext
    // returns false.
    private var accepted = ""; private var acceptedVenue = ""; private var acceptedBinding = ""; private var acceptedDevice: String? = null
    // Loaded from prefs so that a new instance still rejects leases older than the last accepted
    // one. The default of -1 lets a first lease with revision 0 or higher pass.
    private var revision = prefs?.getLong("revision", -1L) ?: -1L
    private var issuedAt = prefs?.getLong("issued_at", 0L) ?: 0L
    private var emergencyBlocked = prefs?.getBoolean("emergency_blocked", false) ?: false
    var status = "unlicensed"; private set
    var plan = "none"; private set
    var productPackage = ProductPackage.STARTER; private set
    var entitlementsVerified = false; private set
    var superadminAccess = false; private set
    var subscriptionUntil: String? = null; private set
    var onlineSubscriptionUntil: Long? = null; private set
    // Epoch milliseconds taken from the signed online_until seconds and compared with trusted
    // time, not with the wall clock.
    private var onlineUntil = 0L
    var onlineIncluded = false; private set
    var billingStatus: String? = null; private set
    var billingInterval: String? = null; private set
    var trialEnd: Long? = null; private set
    var accessMessage: String? = null; private set
    // trialCompletionUntil is the end of the grace window for one unfinished trial game, in ms.
    // trialClockTrusted is false after a restore that cannot prove the same boot session.
    private var trialCompletionUntil = 0L
    private var trialClockTrusted = false
    // exp converted to ms. canFinishTrialGame requires it to reach at least trialEnd.
    private var signedExpiry = 0L
    // Only trialing or trial_expired billing can end a trial. With no accepted token the trusted
    // time falls back to 0, and since trialEnd is only set when positive, the result is then
    // false.
    @Synchronized fun trialHasEnded() = trialEnd?.let { billingStatus in listOf("trialing", "trial_expired") && (trustedNowMillis() ?: 0L) >= it } == true
    /** One grace game is allowed only if it started before the trial itself
     *  ended, stays within the grace period granted in the authenticated lease,
     *  and expires even when the tablet is not restarted. */
    @Synchronized fun canFinishTrialGame(startedAt: Long?): Boolean {
        // Example: trial ends at T = 1_000_000 and the completion window ends at 4_600_000, which
        // lies within T+1..T+7_200_000. At now = 1_500_000, a game started at 900_000 passes,
        // while one started at 1_000_000 fails the strict startedAt < trial.
        val trial = trialEnd ?: return false
        val now = trustedNowMillis() ?: return false
        return trialClockTrusted && entitlementsVerified && !emergencyBlocked && status in listOf("active", "expired") &&
            plan == "monthly" && billingStatus in listOf("trialing", "trial_expired") &&
            now >= trial && signedExpiry >= trial && trialCompletionUntil >= trial + 1L &&
            trialCompletionUntil <= trial + 7_200_000L && now < trialCompletionUntil &&
            startedAt != null && startedAt > 0L && startedAt < trial
    }
    /** Whether the signed online service entitlement is still valid. */
    @Synchronized fun onlineAccessActive() = active() && entitlementsVerified && (trustedNowMillis() ?: Long.MAX_VALUE) < onlineUntil
    // Filled only from entitlements_version 1 leases or from activateEmergency. Otherwise they are
    // empty.
    var allowedTableIds = emptySet<String>(); private set
    var allowedDevices = emptySet<String>(); private set
    // UNLIMITED skips the allowlist. Without verified entitlements, every table is refused.
    @Synchronized fun permitsTable(id: String) = entitlementsVerified &&
        (productPackage == ProductPackage.UNLIMITED || id in allowedTableIds)
    // challenge creates the nonce and a successful accept clears it, so each nonce authorizes at
    // most one fresh accept.
    private var nonce = ""; private var challengedAt = 0L; private var deadline = 0L
    // Trusted time = epochAnchor + (elapsed - elapsedAnchor). savedAt throttles checkpoint writes.
    private var elapsedAnchor = 0L; private var epochAnchor = 0L; private var savedAt = 0L
    private var localEmergencyCode: String? = null
    // Token segments are base64url with no padding. The embedded public key is decoded separately
    // with default flags.
    private fun decode(s: String) = Base64.decode(s, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)

    @Synchronized fun challenge(fresh: Boolean = false): String {
        // The nonce is reused for up to 60 s. accept enforces the same 0..60_000 ms window, so a
        // stale nonce is refused there as well.
        if (fresh || nonce.isBlank() || elapsed() - challengedAt >= 60_000) {
            nonce = randomNonce()
            challengedAt = elapsed()
        }
        return nonce
    }

    // deadline is on the elapsed clock. clear and revoke set it to 0, which makes this false.
    @Synchronized fun active() = (status == "active" || status == "emergency") && elapsed() < deadline

    // The order matters: the active branches come first, so an "active" status whose deadline has
    // passed falls through to the billing-dependent messages below.
    @Synchronized fun description(): String = when {
        active() && superadminAccess -> "Superadmin access active · offline ready"
        active() && status == "emergency" -> "Emergency access active · internet required"
        active() -> "Subscription active"
        status == "locked" -> "This tablet has been locked by the superadmin."
        status == "disabled" -> "This account has been disabled by the superadmin."
        status == "expired" -> "App access has been restricted. Contact the superadmin."
        status == "active" && billingStatus != null -> "Connect to the internet to refresh subscription access. Your club records are kept."
        status == "active" -> "This subscription has expired. Contact the superadmin to renew it."
        status == "emergency" -> "Emergency access has ended. Ask the superadmin to activate the subscription."
        else -> "Connect this tablet to your CalteVio account and ask the superadmin to activate its subscription."
    }

    // Resets memory and wipes every pref, including the stored revision, so any previously seen
    // lease revision can be accepted again.
    @Synchronized fun clear() {
        status = "unlicensed"
        billingStatus = null; billingInterval = null
        trialEnd = null
        accessMessage = null
        deadline = 0
        onlineUntil = 0; onlineIncluded = false; onlineSubscriptionUntil = null
        accepted = ""; revision = -1; issuedAt = 0; emergencyBlocked = false
        localEmergencyCode = null
        nonce = ""
        entitlementsVerified = false
        superadminAccess = false
        productPackage = ProductPackage.STARTER; allowedTableIds = emptySet(); allowedDevices = emptySet()
        prefs?.edit()?.clear()?.apply()
    }
    @Synchronized fun token() = accepted
    // commit writes synchronously. The credential_revoked flag makes restore lock immediately
    // without replaying the stored lease.
    @Synchronized fun revoke() {
        billingStatus = null; trialEnd = null
        status = "locked"; deadline = 0; emergencyBlocked = true; localEmergencyCode = null; accepted = ""
        superadminAccess = false
        onlineUntil = 0; onlineSubscriptionUntil = null
        onlineIncluded = false
        prefs?.edit()?.remove("offline_emergency")?.putBoolean("credential_revoked", true)
            ?.putBoolean("emergency_blocked", true)?.commit()
    }
    @Synchronized fun trustedNowMillis() = if (accepted.isBlank()) null else epochAnchor + (elapsed() - elapsedAnchor)
    @Synchronized fun matchesContext(venue: String, binding: String, device: String? = null) =
        accepted.isNotBlank() && acceptedVenue == venue && acceptedBinding == binding && acceptedDevice == device

    // Returns whether access is active once the token has been applied. Any failed require or
    // parse error is caught and yields false, leaving the fields as they were before the failing
    // step.
    @Synchronized fun accept(token: String, venue: String, binding: String, device: String? = null, restoring: Boolean = false): Boolean {
        // Re-submitting the current token only rechecks activity and context, without re-verifying
        // it or consuming the nonce.
        if (token == accepted && !restoring) return active() && matchesContext(venue, binding, device)
        return runCatching {
            require(token.length < 32768)
            val parts = token.split('.'); require(parts.size == 3)
            // Only the header's alg is checked. The signature covers the exact "header.payload"
            // text as sent.
            require(JSONObject(String(decode(parts[0]))).optString("alg") == "RS256")
            val key = KeyFactory.getInstance("RSA").generatePublic(X509EncodedKeySpec(Base64.decode(publicKey, 0)))
            val signature = Signature.getInstance("SHA256withRSA")
            signature.initVerify(key); signature.update("${parts[0]}.${parts[1]}".toByteArray())
            require(signature.verify(decode(parts[2])))
            val payload = JSONObject(String(decode(parts[1])))
            require(payload.getString("iss") == "caltevio" && payload.getString("aud") == "caltevio-apps")
            // Revisions only move forward. With revision 5 and iat 100 stored, a token with 5/100
            // or 5/120 passes, and one with revision 4 fails.
            require(payload.getLong("revision") > revision ||
                (payload.getLong("revision") == revision && payload.getLong("iat") >= issuedAt))
            // While restoring, a different token with the same revision and no
            // newer issue time must not replace a locked, disabled or expired
            // state; only a newer revision can.
            if (restoring && status in listOf("locked", "disabled", "expired") && accepted.isNotBlank() &&
                payload.getLong("revision") == revision && payload.getLong("iat") <= issuedAt && token != accepted)
                // Returns false from runCatching without touching state, so the restrictive state
                // stays in place.
                return@runCatching false
            require(payload.getString("venue") == venue && payload.getString("binding") == binding)
            // exp - iat in seconds. Zero is allowed only for an active lease whose plan is
            // lifetime.
            val lifetime = payload.getLong("exp") - payload.getLong("iat")
            require((lifetime in 1..315_576_000) ||
                (lifetime == 0L && payload.getString("plan") == "lifetime" && payload.getString("state") == "active"))
            // A plain emergency lease needs a fresh, non-restoring accept and a lifetime of 1..30
            // s, so it is never restored after the process restarts.
            require(payload.getString("state") != "emergency" || payload.optBoolean("superadmin_access") ||
                (!restoring && lifetime in 1..30)) { "One-time emergency access requires fresh approval" }
            if (!restoring) {
                // Only a fresh accept needs the nonce. A restore has no challenge to match.
                require(nonce.isNotBlank() && elapsed() - challengedAt in 0..60_000)
                if (device == null) require(payload.getString("nonce") == nonce)
                else {
                    // For a device-bound accept, one entry in targets must pair this device with
                    // the current nonce.
                    val targets = payload.getJSONArray("targets")
                    require((0 until targets.length()).any { val target = targets.getJSONObject(it); target.optString("device") == device && target.optString("nonce") == nonce })
                }
            }
            if (restoring && device != null) {
                // On restore the device must still appear in targets, but its nonce is not
                // rechecked.
                val targets = payload.getJSONArray("targets")
                require((0 until targets.length()).any { targets.getJSONObject(it).optString("device") == device })
            }
            require(payload.getString("state") in listOf("active", "unlicensed", "locked", "expired", "disabled", "emergency"))
            // Version 0 leases carry no package lists, online window or verified entitlements.
            val version = payload.optInt("entitlements_version", 0); require(version in 0..1)
            val rawPackage = payload.optString("package", "starter")
            if (version == 1) require(ProductPackage.valid(rawPackage))
            val packageValue = ProductPackage.fromRaw(rawPackage)
            val tables = if (version == 1) payload.strings("table_ids") else emptySet()
            val devices = if (version == 1) payload.strings("devices") else emptySet()
            // A null tableLimit means no cap. Otherwise the table and device counts must each fit
            // within it.
            if (version == 1) packageValue.tableLimit?.let { require(tables.size <= it && devices.size <= it) }
            status = payload.getString("state")
            // Example: plan "monthly" with access_model missing or anything other than
            // "subscription" is reported as "lifetime", which also gives an infinite deadline when
            // the status is active.
            plan = if (payload.getString("plan") in listOf("monthly", "yearly", "custom") &&
                payload.optString("access_model") != "subscription") "lifetime" else payload.getString("plan")
            subscriptionUntil = payload.optString("until").takeUnless { it.isBlank() || it == "null" }
            productPackage = packageValue
            entitlementsVerified = version == 1
            allowedTableIds = tables
            allowedDevices = devices
            // The superadmin flag counts only in emergency state.
            superadminAccess = payload.optBoolean("superadmin_access", false) && status == "emergency"
            // online_until is clamped to 0..253_402_300_799 seconds before the ms conversion, so
            // the multiplication cannot overflow.
            onlineUntil = if (version == 1) payload.optLong("online_until", 0L)
                .coerceIn(0, 253_402_300_799) * 1000 else 0L
            // When online_included is absent, it defaults to true only for a superadmin UNLIMITED
            // lease.
            onlineIncluded = payload.optBoolean("online_included",
                superadminAccess && packageValue == ProductPackage.UNLIMITED)
            billingStatus = payload.optString("billing_status").takeUnless { it.isBlank() || it == "null" }
            billingInterval = payload.optString("billing_interval").takeUnless { it.isBlank() || it == "null" }
            // Seconds to ms. A value of 0 or an absent field leaves trialEnd null.
            trialEnd = payload.optLong("trial_end", 0L).takeIf { it > 0 }?.times(1_000)
            trialCompletionUntil = payload.optLong("trial_completion_until", 0L)
                .coerceIn(0, 253_402_300_799) * 1_000
            signedExpiry = payload.getLong("exp") * 1_000
            // On restore the trial clock is only trusted within the same boot
            // session and with a saved elapsed checkpoint not in the future.
            trialClockTrusted = !restoring || (bootId().isNotBlank() &&
                prefs?.getString("boot", null) == bootId() &&
                prefs?.getLong("elapsed", -1L) ?: -1L in 0..elapsed())
            // An explicit field wins. Otherwise superadmin leases get null and others mirror
            // onlineUntil, and a 0 result becomes null.
            onlineSubscriptionUntil = (if (payload.has("online_subscription_until"))
                payload.optLong("online_subscription_until", 0L).coerceIn(0, 253_402_300_799) * 1000
            else if (superadminAccess) 0L else onlineUntil).takeIf { it > 0 }
            // The token is still recorded and persisted, but a device outside the allowlist of a
            // limited package gets status "unlicensed".
            if (device != null && version == 1 && packageValue != ProductPackage.UNLIMITED && device !in devices)
                status = "unlicensed"
            // Only locked or disabled leases show their message, cut to 500 characters.
            accessMessage = if (status in listOf("locked", "disabled"))
                payload.optString("message").takeUnless { it.isBlank() || it == "null" }?.take(500) else null
            // Within the same boot session the trusted time continues from the
            // last checkpoint, because elapsedRealtime cannot be rolled back.
            // Across a reboot a non-lifetime lease is treated as reaching its
            // expiry, while a lifetime lease rolls forward to the latest of its
            // issue time, the wall clock and the last checkpoint.
            val currentElapsed = elapsed()
            // On a fresh accept the trusted time is iat plus the time since the challenge.
            // Example: iat 1000 s and accept 5 s after challenge gives 1_005_000 ms.
            val capturedTrusted = if (restoring) {
                val capturedElapsed = prefs?.getLong("elapsed", -1L) ?: -1L
                if (bootId().isNotBlank() && prefs?.getString("boot", null) == bootId() && capturedElapsed in 0..currentElapsed)
                    (prefs?.getLong("trusted", 0L) ?: 0L) + (currentElapsed - capturedElapsed)
                else if (payload.getString("plan") != "lifetime") payload.getLong("exp") * 1000
                else maxOf(payload.getLong("iat") * 1000, maxOf(wall(), prefs?.getLong("trusted", 0L) ?: 0L))
            } else payload.getLong("iat") * 1000 + (currentElapsed - challengedAt)
            epochAnchor = capturedTrusted; elapsedAnchor = currentElapsed
            // Remaining lease time is added to the current elapsed time. With exp 2000 s, trusted
            // 1_005_000 and elapsed 50_000, deadline = 995_000 + 50_000 = 1_045_000. After a
            // reboot a non-lifetime lease has trusted = exp, so the deadline equals now and access
            // is already inactive.
            deadline = if ((status == "active" && plan == "lifetime") || superadminAccess) Long.MAX_VALUE else payload.getLong("exp") * 1_000 + currentElapsed - capturedTrusted
            accepted = token; acceptedVenue = venue; acceptedBinding = binding
            // Clearing the nonce stops the same challenge from authorizing a second token.
            acceptedDevice = device; nonce = ""; revision = payload.getLong("revision"); issuedAt = payload.getLong("iat")
            localEmergencyCode = null
            // Locked and disabled leases always block emergency access, even without
            // emergency_locked.
            emergencyBlocked = payload.optBoolean("emergency_locked") || status in listOf("locked", "disabled")
            // Persisting a lease removes any stored local emergency code, so a verified server
            // lease supersedes it on the next restore.
            prefs?.edit()?.remove("offline_emergency")?.remove("credential_revoked")
                ?.putBoolean("emergency_blocked", emergencyBlocked)
                ?.putString("lease", token)?.putLong("issued_at", issuedAt)
                ?.putLong("trusted", capturedTrusted)?.putLong("elapsed", currentElapsed)
                ?.putString("boot", bootId())?.putLong("revision", revision)?.commit()
            active()
        }.getOrDefault(false)
    }

    // A missing array gives an empty set, and duplicate ids collapse.
    private fun JSONObject.strings(name: String) = optJSONArray(name)?.let { values ->
        (0 until values.length()).map { values.getString(it) }.toSet()
    } ?: emptySet()

    /** Reconstruct cached state without any network request. */
    @Synchronized fun restore(venue: String, binding: String, device: String? = null) {
        // Does nothing once a token is held, so a live state is never overwritten by cached data.
        if (accepted.isNotBlank()) return
        if (prefs?.getBoolean("credential_revoked", false) == true) {
            status = "locked"; emergencyBlocked = true; return
        }
        // Read before the lease is replayed, because a successful accept removes offline_emergency
        // from prefs.
        val emergencyJson = prefs?.getString("offline_emergency", null)
        prefs?.getString("lease", null)?.let { accept(it, venue, binding, device, restoring = true) }
        // The emergency code is applied after the lease and overrides its state, except when the
        // lease left the status disabled.
        emergencyJson?.let {
            runCatching {
                val values = JSONObject(it)
                // A null device was stored as "", so both sides compare as "" here. Missing keys
                // throw and are swallowed by runCatching.
                if (values.getString("venue") == venue &&
                    values.getString("binding") == binding &&
                    values.optString("device") == (device ?: "")
                ) activateEmergency(
                    values.getString("code"), venue, binding,
                    values.jsonStrings("table_ids"), values.jsonStrings("devices"), device
                )
            }
        }
    }

    /** Activate a local emergency code, granting offline superadmin access for its package. */
    @Synchronized fun activateEmergency(
        code: String,
        venue: String,
        binding: String,
        tables: Set<String>,
        devices: Set<String>,
        device: String? = null
    ): Boolean {
        // Only codes known to emergencyPackage are accepted.
        val packageValue = emergencyPackage(code) ?: return false
        if (status == "disabled" || venue.isBlank() || binding.isBlank()) return false
        // The same table and device cap as signed leases.
        packageValue.tableLimit?.let { if (tables.size > it || devices.size > it) return false }
        status = if (device != null && packageValue != ProductPackage.UNLIMITED && device !in devices) "unlicensed" else "emergency"
        emergencyBlocked = false
        billingStatus = null
        billingInterval = null
        trialEnd = null
        plan = "lifetime"; productPackage = packageValue
        entitlementsVerified = true; superadminAccess = true
        subscriptionUntil = null
        onlineUntil = 0
        accessMessage = null
        onlineIncluded = packageValue == ProductPackage.UNLIMITED
        onlineSubscriptionUntil = null
        allowedTableIds = tables; allowedDevices = devices
        // The deadline never runs out. Trusted time keeps whatever anchors were last set, because
        // this path does not change them.
        deadline = Long.MAX_VALUE; localEmergencyCode = code
        acceptedVenue = venue; acceptedBinding = binding; acceptedDevice = device
        // The random marker makes accepted non-blank, so matchesContext and checkpoint treat
        // emergency access as held.
        accepted = "offline:${randomNonce()}"
        val durableCode = JSONObject()
            .put("code", code).put("venue", venue).put("binding", binding)
            .put("device", device ?: "")
            .put("table_ids", JSONArray(tables.toList()))
            .put("devices", JSONArray(devices.toList()))
        // The stored lease is left untouched. Only the emergency record and its flags change.
        prefs?.edit()?.remove("credential_revoked")?.putBoolean("emergency_blocked", false)
            ?.putString("offline_emergency", durableCode.toString())?.commit()
        return active()
    }

    // Without superadmin access this returns null. Otherwise it returns the local code, or the
    // built-in code for the current package, with other packages getting null.
    @Synchronized fun emergencyCode() = if (!superadminAccess) null else
        localEmergencyCode ?: when (productPackage) { ProductPackage.UNLIMITED -> EMERGENCY_UNLIMITED; ProductPackage.STARTER -> EMERGENCY_STARTER; else -> null }
    @Synchronized fun isLocalEmergency() = localEmergencyCode != null
    @Synchronized fun serverRevision() = revision

    /** Whether emergency access is blocked by the last accepted lease or a revocation. */
    @Synchronized fun emergencyAccessBlocked() = emergencyBlocked

    // Writes at most once per 30 s of elapsed time. apply is asynchronous, unlike the commits in
    // accept and revoke.
    @Synchronized fun checkpoint() {
        if (accepted.isNotBlank() && elapsed() - savedAt > 30_000) {
            savedAt = elapsed()
            prefs?.edit()?.putLong("trusted", epochAnchor + elapsed() - elapsedAnchor)
                ?.putLong("elapsed", elapsed())
                ?.putString("boot", bootId())
                ?.apply()
        }
    }

    companion object {
        private const val EMERGENCY_UNLIMITED = "16057"
        private const val EMERGENCY_STARTER = "16056"

        /**
         * Maps each of the two built-in codes to its package. Any other code returns null.
         */
        fun emergencyPackage(code: String) = when (code) {
            EMERGENCY_STARTER -> ProductPackage.STARTER
            EMERGENCY_UNLIMITED -> ProductPackage.UNLIMITED
            else -> null
        }
        /**
         * Unlike strings, a missing array throws. restore relies on its runCatching to absorb
         * that.
         */
        private fun JSONObject.jsonStrings(name: String) = getJSONArray(name).let { values ->
            (0 until values.length()).map { values.getString(it) }.toSet()
        }
        /**
         * 32 random bytes formatted as 64 lowercase hex characters.
         */
        fun randomNonce(): String {
            val bytes = ByteArray(32)
            SecureRandom().nextBytes(bytes)
            return bytes.joinToString("") { "%02x".format(it) }
        }
        /**
         * SHA-256 of "venue:secret" as 64 hex characters. accept requires the payload's binding to
         * equal the binding passed in.
         */
        fun binding(venue: String, secret: String) = MessageDigest.getInstance("SHA-256")
            .digest("$venue:$secret".toByteArray()).joinToString("") { "%02x".format(it) }
    }
}
