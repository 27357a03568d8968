/*
 * Derives PBKDF2 keys from a validated hex identity and uses them to seal and open strings as
 * AES-GCM JSON envelopes. Two fixed-salt derivations give a stable lookup tag and a backup key,
 * each computed once on first access. Seal and open instead derive a key from a random per-message
 * salt that is stored beside the ciphertext. The purpose string is bound as associated data, so
 * open must receive the same purpose that seal used. The factory returns null instead of throwing
 * when the identity is rejected.
 */
package com.mivivex.tabletqueue.club

import android.content.Context
import android.provider.Settings
import android.util.Base64
import org.json.JSONObject
import java.security.MessageDigest
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.PBEKeySpec
import javax.crypto.spec.SecretKeySpec

/**
 * Encrypts tablet recovery data with keys derived from the local Android ID.
 *
 * Keys are derived with PBKDF2 and data is stored as AES-GCM ciphertext in JSON.
 */
class TabletRecoveryCrypto(
    identity: String,
    private val iterations: Int = 200_000
) {
    private val identity: String

    init {
        // Accepts 1 to 16 hex digits; derive left-pads with zeros to 16 characters, so "abc" and
        // "0abc" produce the same keys.
        require(Regex("[a-fA-F0-9]{1,16}").matches(identity))
        // Rejects all-zero identities such as "0" or "0000", which would all pad to sixteen zeros.
        require(identity.any { it != '0' })
        // Rejects this one specific value, compared without regard to case.
        require(identity.lowercase() != "9774d56d682e549c")
        this.identity = identity
    }

    /**
     * Lowercase hex of the 32-byte derived value, so the same identity and iteration count always
     * give the same 64-character tag.
     */
    val tag: String by lazy {
        derive("caltevio.tablet.recovery.lookup.v1".toByteArray()).joinToString("") {
            "%02x".format(it)
        }
    }

    val backupKey: ByteArray by lazy {
        derive("caltevio.tablet.recovery.backup.v1".toByteArray())
    }

    /**
     * Returns 256 bits, which is 32 bytes and so works as an AES-256 key.
     */
    private fun derive(salt: ByteArray): ByteArray {
        val factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
        val chars = identity.lowercase().padStart(16, '0').toCharArray()
        return factory.generateSecret(
            PBEKeySpec(chars, salt, iterations, 256)
        ).encoded
    }

    fun seal(raw: String, purpose: String = "bootstrap"): String {
        // A new 16-byte salt per call means each seal runs a full derivation and gets a different
        // key.
        val salt = ByteArray(16).also(SecureRandom()::nextBytes)
        val key = derive(salt)
        return encrypt(raw, key, purpose)
            .put("salt", encodeBase64(salt))
            .toString()
    }

    /**
     * Throws if salt, iv, data or version 1 is missing, or if the GCM tag check fails because the
     * identity or purpose differs or the data was altered.
     */
    fun open(raw: String, purpose: String = "bootstrap"): String {
        val json = JSONObject(raw)
        val salt = decodeBase64(json.getString("salt"))
        val key = derive(salt)
        return decrypt(json, key, purpose)
    }

    companion object {
        fun from(context: Context): TabletRecoveryCrypto? {
            return runCatching {
                TabletRecoveryCrypto(
                    Settings.Secure.getString(
                        context.contentResolver,
                        Settings.Secure.ANDROID_ID
                    ).orEmpty()
                )
            }.getOrNull()
        }

        /**
         * Plain SHA-256 of the UTF-8 bytes as 64 lowercase hex characters; it does not depend on
         * any identity.
         */
        fun digest(raw: String): String = MessageDigest.getInstance("SHA-256")
            .digest(raw.toByteArray())
            .joinToString("") { "%02x".format(it) }

        private fun encrypt(
            raw: String,
            key: ByteArray,
            purpose: String
        ): JSONObject {
            // The 12-byte random nonce is paired with a 128-bit tag; doFinal returns the
            // ciphertext with the tag appended.
            val nonce = ByteArray(12).also(SecureRandom()::nextBytes)
            val cipher = Cipher.getInstance("AES/GCM/NoPadding")
            cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(key, "AES"), GCMParameterSpec(128, nonce))
            cipher.updateAAD(purpose.toByteArray())
            return JSONObject()
                .put("version", 1)
                .put("iv", encodeBase64(nonce))
                .put(
                    "data",
                    encodeBase64(cipher.doFinal(raw.toByteArray()))
                )
        }

        private fun decrypt(
            json: JSONObject,
            key: ByteArray,
            purpose: String
        ): String {
            require(json.getInt("version") == 1)
            val cipher = Cipher.getInstance("AES/GCM/NoPadding")
            cipher.init(
                Cipher.DECRYPT_MODE,
                SecretKeySpec(key, "AES"),
                GCMParameterSpec(128, decodeBase64(json.getString("iv")))
            )
            cipher.updateAAD(purpose.toByteArray())
            return String(cipher.doFinal(decodeBase64(json.getString("data"))))
        }

        private fun encodeBase64(raw: ByteArray): String =
            Base64.encodeToString(raw, Base64.NO_WRAP)

        private fun decodeBase64(raw: String): ByteArray =
            Base64.decode(raw, Base64.NO_WRAP)
    }
}
