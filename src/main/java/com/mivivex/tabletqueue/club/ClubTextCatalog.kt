/*
 * Translates display strings through a JSON catalog read from assets, keeping one cached instance
 * per language. Exact keys are tried first. Keys with numbered placeholders are then matched as
 * anchored regexes, and the captured text is substituted into the translation. The Arabic catalog
 * matches without regard to case and falls back to arabicDateText for strings it cannot match.
 */
package com.mivivex.tabletqueue.club

import android.content.Context
import org.json.JSONObject

class ClubTextCatalog(
    val entries: Map<String, String>,
    private val ignoreCase: Boolean = false
) {
    /**
     * Keys are lowercased here, so keys that differ only in case collapse and the last one wins.
     */
    private val lookup = if (ignoreCase) {
        entries.entries.associate { (key, value) -> key.lowercase() to value }
    } else {
        entries
    }

    // Keys with {n} placeholders become anchored regexes, those with the most literal text first.
    private val patterns = lookup
        .filterKeys { Regex("\\{\\d+\\}").containsMatchIn(it) }
        .entries
        .sortedByDescending { it.key.replace(Regex("\\{\\d+\\}"), "").length }
        .map { entry ->
            val matches = Regex("\\{(\\d+)\\}").findAll(entry.key).toList()
            // For example, the key "Table {1} ready" becomes ^Table (.*?) ready$ with its literal
            // parts escaped, and its names list is ["1"].
            val pattern = buildString {
                append('^')
                var position = 0
                matches.forEach { match ->
                    append(Regex.escape(entry.key.substring(position, match.range.first)))
                    append("(.*?)")
                    position = match.range.last + 1
                }
                append(Regex.escape(entry.key.substring(position)))
                append('$')
            }
            Triple(
                Regex(
                    pattern,
                    if (ignoreCase) {
                        // DOT_MATCHES_ALL lets a placeholder capture text across line breaks.
                        setOf(RegexOption.DOT_MATCHES_ALL, RegexOption.IGNORE_CASE)
                    } else {
                        setOf(RegexOption.DOT_MATCHES_ALL)
                    }
                ),
                entry.value,
                matches.map { it.groupValues[1] }
            )
        }

    fun text(value: String, french: Boolean): String {
        // When french is false the input is returned unchanged, so even the Arabic catalog
        // translates only when french is true.
        if (!french) return value
        val normalizedValue = if (ignoreCase) value.lowercase() else value
        lookup[normalizedValue]?.let { return it }
        // The original value is matched here, not the lowercased one, and IGNORE_CASE covers case.
        // The first full match wins, so keys with more literal text beat more general ones.
        patterns.forEach { (pattern, translation, names) ->
            val match = pattern.matchEntire(value) ?: return@forEach
            // Placeholder number -> text captured at its position in the key.
            val captures = names.mapIndexed { index, name -> name to match.groupValues[index + 1] }.toMap()
            // For example, the translation "{1} ok" with the capture 1 -> "4" gives "4 ok". A
            // placeholder that is absent from the key is kept as written.
            return translation.replace(Regex("\\{(\\d+)\\}")) { placeholder ->
                captures[placeholder.groupValues[1]] ?: placeholder.value
            }
        }
        return if (ignoreCase) arabicDateText(value) else value
    }

    companion object {
        @Volatile
        private var cached = mapOf<String, ClubTextCatalog>()

        fun read(context: Context, language: String = "fr"): ClubTextCatalog {
            // Any language other than "ar" loads the French catalog.
            val normalized = if (language == "ar") "ar" else "fr"
            // The check is repeated inside the lock so that concurrent first calls build only one
            // instance per language.
            return cached[normalized] ?: synchronized(this) {
                cached[normalized] ?: run {
                    // A missing asset, non-JSON content or a non-string value throws out of read,
                    // and nothing is cached.
                    val json = JSONObject(
                        context.assets.open("i18n/$normalized.json")
                            .bufferedReader(Charsets.UTF_8)
                            .use { it.readText() }
                    )
                    ClubTextCatalog(
                        entries = json.keys().asSequence().associateWith { json.getString(it) },
                        ignoreCase = normalized == "ar"
                    ).also { cached = cached + (normalized to it) }
                }
            }
        }
    }
}
