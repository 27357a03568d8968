package com.mivivex.tabletqueue.club

import java.security.MessageDigest
import kotlin.text.Charsets

/**
 * Checks a local administration password against a stored SHA-256 digest.
 */
object LocalClubAccess {
    private const val PasswordHash = ""

    fun matches(password: String): Boolean {
        val digest = MessageDigest.getInstance("SHA-256").digest(password.toByteArray(Charsets.UTF_8))
        return digest.joinToString(separator = "") { "".format(it) } == PasswordHash
    }
}
