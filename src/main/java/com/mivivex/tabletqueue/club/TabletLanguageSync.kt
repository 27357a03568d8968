/*
 * Pushes a chosen language to a table's TV through its API, caching each table's last confirmed
 * language with a timestamp so that repeat calls within 15 seconds skip the network.
 */
package com.mivivex.tabletqueue.club

import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap

class TabletLanguageSync(private val now: () -> Long = System::currentTimeMillis) {
    /**
     * Keyed by table id; clear() forces the next sync to query again.
     */
    private val checked = ConcurrentHashMap<String, Pair<String, Long>>()
    fun clear() = checked.clear()

    suspend fun sync(table: ClubTable, language: String, api: TableApi) {
        require(language in setOf("en", "fr", "ar"))
        // Skip the round trip if this table was confirmed on the same language within the last 15 seconds
        checked[table.id]?.let {
            if (it.first == language && now() - it.second < 15_000) return
        }
        val health = api.request("/health")
        // A language_control_version below 1, including a missing key, counts as done and is
        // cached without saving.
        if (health.optInt("language_control_version") < 1 ||
            health.optString("language") == language) {
            checked[table.id] = language to now()
            return
        }
        val saved = api.request("/settings/language", JSONObject().put("language", language))
        if (saved.optString("language") != language) error("TV language could not be saved. Try again.")
        checked[table.id] = language to now()
    }
}
