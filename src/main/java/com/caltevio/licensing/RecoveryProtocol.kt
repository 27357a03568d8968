/*
 * Compresses and Base64-encodes text, derives AES keys from a secret, and wraps text in JSON
 * envelopes of version, iv and data using AES-GCM, with a purpose string bound as associated data.
 * sealFor adds RSA-OAEP wrapping: a fresh AES key encrypts the text and is itself encrypted into a
 * "key" field, which openFor unwraps before calling decrypt. verifyPermit checks a three-part
 * signed token and its claims. The object holds no state, so each writer just pairs with its
 * reader.
 */
package com.caltevio.licensing

import android.util.Base64
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.security.KeyFactory
import java.security.MessageDigest
import java.security.SecureRandom
import java.security.Signature
import java.security.interfaces.RSAPublicKey
import java.security.spec.X509EncodedKeySpec
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

internal object RecoveryProtocol {
    fun pack(raw: String): String {
        val out = ByteArrayOutputStream()
        GZIPOutputStream(out).use { it.write(raw.toByteArray()) }
        return b64(out.toByteArray())
    }

    fun unpack(raw: String): String {
        val out = ByteArrayOutputStream()
        // Output is capped at 64 MiB (67,108,864 bytes) so a small compressed input cannot expand
        // without bound; the check runs before each write, so a chunk that would cross the cap
        // throws IllegalArgumentException.
        val statedLimit = 64 * 1024 * 1024
        GZIPInputStream(ByteArrayInputStream(un64(raw))).use { input ->
            val buffer = ByteArray(8192)
            var read = input.read(buffer)
            while (read >= 0) {
                require(out.size() + read <= statedLimit) { "Recovery checkpoint expands beyond the supported limit." }
                out.write(buffer, 0, read)
                read = input.read(buffer)
            }
        }
        return out.toByteArray().decodeToString()
    }

    fun b64(value: ByteArray): String = Base64.encodeToString(value, Base64.NO_WRAP)
    /**
     * DEFAULT flags accept the NO_WRAP output of b64 as well as line-wrapped input.
     */
    fun un64(value: String): ByteArray = Base64.decode(value, Base64.DEFAULT)

    /**
     * A fixed prefix is hashed with the secret into a 32-byte digest used as an AES-256 key; the
     * same secret always yields the same key.
     */
    fun key(secret: String): ByteArray = MessageDigest.getInstance("SHA-256").digest("caltevio.recovery.v1:$secret".toByteArray())

    fun encrypt(raw: String, key: ByteArray, purpose: String): org.json.JSONObject {
        // A fresh random 12-byte IV per call; decrypt rejects any other length.
        val iv = ByteArray(12).also(SecureRandom()::nextBytes)
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(key, "AES"), GCMParameterSpec(128, iv))
        // The purpose is authenticated but not stored, so decrypt must receive the same string or
        // doFinal fails the tag check.
        cipher.updateAAD(purpose.toByteArray())
        return org.json.JSONObject().put("version", 1).put("iv", b64(iv)).put("data", b64(cipher.doFinal(raw.toByteArray())))
    }

    fun decrypt(body: org.json.JSONObject, key: ByteArray, purpose: String): String {
        // Only version 1 envelopes are accepted.
        require(body.getInt("version") == 1)
        val iv = un64(body.getString("iv"))
        require(iv.size == 12)
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(key, "AES"), GCMParameterSpec(128, iv))
        cipher.updateAAD(purpose.toByteArray())
        return cipher.doFinal(un64(body.getString("data"))).decodeToString()
    }

    fun sealFor(raw: String, publicKey: String): org.json.JSONObject {
        val rsaKey = KeyFactory.getInstance("RSA").generatePublic(X509EncodedKeySpec(un64(publicKey))) as RSAPublicKey
        // Only 2048-bit RSA keys are accepted.
        require(rsaKey.modulus.bitLength() == 2048)
        val aesKey = ByteArray(32).also(SecureRandom()::nextBytes)
        val cipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA-1AndMGF1Padding")
        cipher.init(Cipher.ENCRYPT_MODE, rsaKey)
        // The AES key, encrypted under RSA, is stored beside the envelope fields under "key".
        return encrypt(raw, aesKey, "legacy-tv-export").put("key", b64(cipher.doFinal(aesKey)))
    }

    fun openFor(body: org.json.JSONObject, privateKey: java.security.PrivateKey): String {
        val cipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA-1AndMGF1Padding")
        cipher.init(Cipher.DECRYPT_MODE, privateKey)
        // The recovered AES key goes to decrypt with the same fixed purpose sealFor used.
        return decrypt(body, cipher.doFinal(un64(body.getString("key"))), "legacy-tv-export")
    }

    // Checks an RS256-signed permit token bound to venue, device and nonce, and returns its claims.
    fun verifyPermit(
        token: String,
        venue: String,
        device: String,
        nonce: String,
        publicKey: String = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAxikM2iJhrMNqJQhCScrlNvHTy7meCGrorO4SzUZ/fnHF5ZVDd9/Brv0fHfekZt/FAOuplgOnA2gXe5nEG+QO5SSH58L507Ix+7kwg8oQ8f7uq8k3wIig+a+x0aj/4inDz4OzF34c/o6MKWXZs8FrzqluIzktYNgAcBrP4vqtUD2CP5pu1nqHi1xyjNl/8ZH9SBS+Cawq6XNxQ2z77+PFx5uD5n0DGUDhKVLBp+XR1KbTphIPQefd6oslDAtv2Kszf90zz6KLMBB3qQZDW2hzvyS1HxJUTmimAyAc2idAbA4TsbPnqCLLeFqwZI+cTXM4ljgRjnNs1uBAqblaJcEQdwIDAQAB",
        purpose: String = "tablet-legacy-export",
    ): org.json.JSONObject {
        require(token.length < 8_000)
        val segments = token.split('.')
        require(segments.size == 3)
        // Token segments use URL-safe Base64 without padding, unlike the standard alphabet read by
        // un64.
        fun segment(value: String) = Base64.decode(value, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
        val header = org.json.JSONObject(segment(segments[0]).decodeToString())
        require(header.getString("alg") == "RS256")
        val key = KeyFactory.getInstance("RSA").generatePublic(X509EncodedKeySpec(un64(publicKey)))
        val signature = Signature.getInstance("SHA256withRSA").apply {
            initVerify(key)
            // The signature covers the raw header and payload segments joined by a dot, not their
            // decoded JSON.
            update("${segments[0]}.${segments[1]}".toByteArray())
        }
        require(signature.verify(segment(segments[2])))
        // Claims are parsed only after the signature passes.
        val claims = org.json.JSONObject(segment(segments[1]).decodeToString())
        require(claims.getString("iss") == "caltevio" && claims.getString("aud") == "caltevio-apps" && claims.getString("purpose") == purpose)
        require(claims.getString("venue") == venue && claims.getString("device") == device && claims.getString("nonce") == nonce)
        // The gap between exp and iat must be 1 to 60; iat 1000 with exp 1045 gives 45 and passes,
        // while equal values give 0 and fail.
        val ttl = claims.getLong("exp") - claims.getLong("iat")
        require(ttl in 1..60)
        return claims
    }
}
