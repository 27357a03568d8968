package com.mivivex.tabletqueue.club

import java.util.concurrent.ConcurrentHashMap
import org.json.JSONArray
import org.json.JSONObject

class ClubController(
    private val pairingStore: SecurePairingStore,
) {
    private val store = ClubStore(pairingStore)
    private val syncedBusiness = ConcurrentHashMap<String, Pair<String, Long>>()
    internal val syncedRoster = ConcurrentHashMap<String, Int>()
        private suspend fun syncBusinessHours(table: ClubTable, api: TableApi) {
        val prefs = store.preferences()
        val desired = "${prefs.start}:${prefs.end}"
        val recent = syncedBusiness[table.id]
        // Skips the round trip when these same hours were pushed for this table under 30 seconds
        // ago.
        if (recent?.first == desired && System.currentTimeMillis() - recent.second < 30_000) return
        val remote = api.request("/settings/business-day") as JSONObject
        // Writes only when the server's values differ from the local preferences.
        if (remote.optInt("business_day_start_minutes") != prefs.start || remote.optInt("business_day_end_minutes") != prefs.end) {
            api.request("/settings/business-day", JSONObject().put("business_day_start_minutes", prefs.start).put("business_day_end_minutes", prefs.end))
        }
        syncedBusiness[table.id] = desired to System.currentTimeMillis()
    }

    private suspend fun syncRoster(table: ClubTable, api: TableApi): Boolean {
        val directory = store.directory()
        // The fingerprint only covers the first four player fields; the rest are reset before hashing.
        if (syncedRoster[table.id] == directory.map { player -> player.copy(player.number, player.name, player.photo, player.archived, 0, 0L, 0L, 0L, null) }.hashCode()) return false
        // The catalog is imported only while this table has no recorded fingerprint, so only on
        // its first roster sync here.
        if (syncedRoster[table.id] == null) store.importCatalog(table, (api.request("/venue/catalog") as JSONObject).getJSONArray("players"))
        val finalDirectory = store.directory()
        // Ten players per request, so 25 players take three calls (10, 10, 5); links are saved per
        // chunk.
        for (chunk in finalDirectory.chunked(10)) {
            val members = chunk.map { player -> JSONObject().put("number", player.number).put("name", player.name).put("photo", player.photo ?: JSONObject.NULL).put("archived", player.archived) }
            val response = api.request("/venue/members", JSONObject().put("members", JSONArray(members))) as JSONObject
            store.saveLinks(table.device, response.getJSONArray("mappings"))
        }
        // Recorded only after every chunk succeeds, so a failed upload is retried on the next
        // sync.
        syncedRoster[table.id] = finalDirectory.map { player -> player.copy(player.number, player.name, player.photo, player.archived, 0, 0L, 0L, 0L, null) }.hashCode()
        return true
    }

    private suspend fun syncHistory(table: ClubTable, api: TableApi): Boolean {
        val previous = store.tableCursor(table.id)
        var cursor = previous
        do {
            val response = api.request("/venue/matches?after_id=$cursor") as JSONObject
            val remote = response.getLong("cursor")
            // Matches are ingested only when the server cursor moves past ours.
            if (remote > cursor) store.ingest(table, response)
            cursor = remote
        } while (response.optBoolean("has_more"))
        return cursor > previous
    }
}
