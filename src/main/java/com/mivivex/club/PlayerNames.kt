/*
 * Normalizes names with NFKC and collapses whitespace runs to one space; key lowercases that form
 * for case-insensitive matching, and validate rejects results outside 1..60 characters or holding
 * control or format characters.
 */
package com.mivivex.club

import java.text.Normalizer
import java.util.Locale

/** Canonical visible-text, validation, and identity rules for player names. */
object PlayerNames {
  fun display(raw: String) = Normalizer.normalize(raw, Normalizer.Form.NFKC)
    .replace(Regex("[\\s\\p{Z}]+"), " ").trim()

  fun key(raw: String): String = display(raw).lowercase(Locale.ROOT)

  fun validate(raw: String): String {
    val value = display(raw)
    require(value.length in 1..60) { "Use a player name between 1 and 60 characters." }
    require(value.none { it.isISOControl() || Character.getType(it) == Character.FORMAT.toInt() }) {
      "Player names cannot contain invisible control characters."
    }
    return value
  }
}
