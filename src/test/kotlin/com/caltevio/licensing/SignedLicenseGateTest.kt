/*
 * Checks SignedLicenseGate's acceptance rules on leases built and signed inside the test. Each
 * lease is three base64url parts without padding: a header, a JSON payload carrying the gate's
 * challenge nonce, and an RS256 signature over the first two parts. The gate holds the test's
 * public key and reads time from the mutable clock field. It can also get shared preferences, so
 * that a second gate can restore persisted state. Each test asks for a challenge first, embeds its
 * nonce in the lease, then accepts the lease for venue "v" and binding "b".
 */
package com.caltevio.licensing

import java.security.KeyPairGenerator
import java.security.Signature
import java.util.Base64
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The gate's own rules, on leases signed with a key pair made here for the test only. */
@RunWith(RobolectricTestRunner::class)
class SignedLicenseGateTest {
    /**
     * A fresh 2048-bit RSA pair for each test-class instance, so no lease is signed by a key
     * outside the test.
     */
    private val keys = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.genKeyPair()
    /**
     * Milliseconds that tests advance by hand; the gate reads them through a lambda, so expiry is
     * tested without waiting.
     */
    private var clock = 1_000L
    private fun gate(prefs: Boolean = false) = SignedLicenseGate(
        Base64.getEncoder().encodeToString(keys.public.encoded), { clock },
        if (prefs) RuntimeEnvironment.getApplication().getSharedPreferences("gate", 0) else null,
    )

    /**
     * By default a 60-second club lease for table t1 and device d1.
     */
    private fun lease(nonce: String, seconds: Long = 60, pkg: String = "club", tables: List<String> = listOf("t1"), devices: List<String> = listOf("d1")): String {
        val url = Base64.getUrlEncoder().withoutPadding()
        val payload = JSONObject().put("iss", "caltevio").put("aud", "caltevio-apps").put("revision", 1).put("iat", 1_700_000_000L)
            .put("exp", 1_700_000_000L + seconds).put("venue", "v").put("binding", "b").put("plan", "monthly")
            .put("access_model", "subscription").put("state", "active").put("nonce", nonce).put("entitlements_version", 1)
            .put("package", pkg).put("table_ids", JSONArray(tables)).put("devices", JSONArray(devices))
        // The signature covers the ASCII text "header.payload", as in a compact JWS.
        val body = url.encodeToString("""{"alg":"RS256"}""".toByteArray()) + "." + url.encodeToString(payload.toString().toByteArray())
        val signature = Signature.getInstance("SHA256withRSA").apply { initSign(keys.private); update(body.toByteArray()) }.sign()
        return body + "." + url.encodeToString(signature)
    }

    @Test fun leaseExpiresOnTheElapsedClock() {
        val gate = gate()
        assertTrue(gate.accept(lease(gate.challenge()), "v", "b"))
        // Lease time runs on the gate's clock from acceptance: 59 s into a 60 s lease it is still
        // active, and at 61 s it has ended.
        clock += 59_000
        assertTrue(gate.active())
        clock += 2_000
        assertFalse(gate.active())
    }

    @Test fun onlyTheLeasedTablesArePermitted() {
        val gate = gate()
        gate.accept(lease(gate.challenge()), "v", "b")
        assertTrue(gate.permitsTable("t1"))
        assertFalse(gate.permitsTable("t2"))
    }

    @Test fun packageLimitsTablesAndDevices() {
        val gate = gate()
        // A starter lease naming two tables is refused outright and leaves the gate inactive.
        assertFalse(gate.accept(lease(gate.challenge(), pkg = "starter", tables = listOf("t1", "t2")), "v", "b"))
        assertFalse(gate.active())
        // A TV outside the leased devices is left unlicensed.
        assertFalse(gate.accept(lease(gate.challenge()), "v", "b", device = "d2"))
        assertEquals("unlicensed", gate.status)
    }

    @Test fun unsignedOrForeignLeaseIsRefused() {
        val gate = gate()
        val parts = lease(gate.challenge()).split('.')
        // Putting the payload where the signature belongs must fail the signature check.
        assertFalse(gate.accept(parts[0] + "." + parts[1] + "." + parts[1], "v", "b"))
        // A validly signed lease for a different venue is refused.
        assertFalse(gate.accept(lease(gate.challenge()), "other", "b"))
    }

    @Test fun revokeLocksAndSurvivesRestore() {
        val gate = gate(prefs = true)
        assertTrue(gate.accept(lease(gate.challenge()), "v", "b"))
        gate.revoke()
        assertFalse(gate.active())
        // A second gate on the same preferences restores the revocation as "locked" instead of
        // becoming active again.
        val again = gate(prefs = true)
        again.restore("v", "b")
        assertEquals("locked", again.status)
        assertFalse(again.active())
    }
}
