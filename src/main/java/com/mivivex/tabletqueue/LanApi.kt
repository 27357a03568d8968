/*
 * Wraps the table server's JSON-over-HTTP API for the tablet. Each public suspend method builds a
 * URL from the caller's baseUrl and sends it through requestJson. It then maps the reply into the
 * app's data classes, filling missing fields with defaults. requestJson runs one call at a time
 * through a shared mutex and retries a timed-out GET once, while runRequest does the blocking
 * HttpURLConnection work on Dispatchers.IO. The pairing code stored by setPairCode is shared
 * state, read at the start of every request and sent as a header when it is not blank.
 */
package com.mivivex.tabletqueue

import com.mivivex.tabletqueue.club.TvDiscovery
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.SocketTimeoutException
import java.net.URL
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.json.JSONArray
import org.json.JSONObject

object LanApi {
    /**
     * Held for the whole of each request, including the retry delay, so a slow call makes every
     * other caller wait.
     */
    private val requestMutex = Mutex()
    /**
     * Volatile so a code set on one thread is seen by request coroutines running on IO threads.
     */
    @Volatile private var pairCode: String = ""
    fun setPairCode(raw: String) { pairCode = TvDiscovery.normalizeCode(raw) }

    suspend fun fetchPlayers(baseUrl: String): List<RemotePlayer> {
        val root = requestJson("$baseUrl/players")
        val arr = root.optJSONArray("players") ?: JSONArray()
        val list = mutableListOf<RemotePlayer>()
        for (i in 0 until arr.length()) {
            val row = arr.optJSONObject(i) ?: continue
            val id = row.optLong("id", -1L)
            // Rows without a positive id are dropped, and a blank image_uri becomes null, so
            // callers can test the image with a null check.
            if (id > 0) list.add(RemotePlayer(id, row.optString("name", "#$id"), row.optString("image_uri", "").ifBlank { null }, row.optInt("wins", 0), row.optInt("losses", 0), row.optInt("draws", 0), row.optInt("max_break", 0), row.optInt("tournaments_won", 0)))
        }
        // Sorted case-insensitively by name, whereas fetchTournaments keeps the server's order.
        return list.sortedBy { it.name.lowercase() }
    }

    suspend fun fetchTournaments(baseUrl: String): List<RemoteTournament> {
        val root = requestJson("$baseUrl/tournaments")
        val arr = root.optJSONArray("tournaments") ?: JSONArray()
        val list = mutableListOf<RemoteTournament>()
        for (i in 0 until arr.length()) {
            val row = arr.optJSONObject(i) ?: continue
            val id = row.optLong("id", -1L)
            if (id > 0) list.add(RemoteTournament(id, row.optString("name", "Tournament $id"), row.optString("status", "unknown"), row.optInt("player_count", 0), row.optInt("total_rounds", 0), row.optInt("sets_total", 1).coerceAtLeast(1), row.optInt("sets_to_win", 1).coerceAtLeast(1)))
        }
        return list
    }

    suspend fun fetchSession(baseUrl: String): SessionState {
        val root = requestJson("$baseUrl/tablet/session")
        val qArr = root.optJSONArray("queue")
        val queue = mutableListOf<Long>()
        if (qArr != null) {
            for (i in 0 until qArr.length()) {
                val v = qArr.opt(i)
                // A queue entry may be an object carrying an id or a bare number; anything else
                // maps to -1 and is skipped by the positive-id check below.
                val id = when (v) { is JSONObject -> v.optLong("id", -1L); is Number -> v.toLong(); else -> -1L }
                if (id > 0) queue.add(id)
            }
        }
        // Set totals are clamped to at least 1 and sets won to at least 0, so a missing or
        // negative field cannot produce a zero-set match.
        return SessionState(root.optBoolean("is_active", false), root.optString("mode", "quick"), root.optLongOrNull("player1_id"), root.optLongOrNull("player2_id"), queue, root.optLongOrNull("tournament_id"), root.optIntOrNull("tournament_round"), root.optLongOrNull("tournament_match_id"), root.optInt("tournament_sets_total", 1).coerceAtLeast(1), root.optInt("tournament_sets_to_win", 1).coerceAtLeast(1), root.optInt("player1_sets_won", 0).coerceAtLeast(0), root.optInt("player2_sets_won", 0).coerceAtLeast(0), root.optLong("updated_at", 0L))
    }

    suspend fun fetchLive(baseUrl: String): LiveState {
        val root = requestJson("$baseUrl/live")
        // Every field has a default, so a reply of {} still yields an inactive LiveState with "-"
        // names and 147 points left.
        return LiveState(root.optBoolean("is_active", false), root.optString("player1_name", "-"), root.optString("player2_name", "-"), root.optInt("player1_score", 0), root.optInt("player2_score", 0), root.optIntOrNull("active_player_number"), root.optInt("current_break_player1", 0), root.optInt("current_break_player2", 0), root.optInt("highest_break_in_match", 0), root.optInt("points_left_to_147", 147), root.optLong("elapsed_seconds", 0L), root.optInt("queue_count", 0), normalizeTableSize(root.optString("table_size", "12ft")), root.optInt("player1_sets_won", 0).coerceAtLeast(0), root.optInt("player2_sets_won", 0).coerceAtLeast(0), root.optInt("sets_to_win", 1).coerceAtLeast(1), root.optInt("sets_total", 1).coerceAtLeast(1), root.optLong("updated_at", 0L))
    }

    suspend fun updateTableSize(baseUrl: String, tableSize: String) { requestJson("$baseUrl/settings/table-size", "POST", JSONObject().put("table_size", normalizeTableSize(tableSize))) }
    /**
     * The start falls back to the older cutoff key, then to 360. With both keys absent, start is
     * 360 and end defaults to (360 + 1439) % 1440 = 359, one minute before the start. Out-of-range
     * values such as 1500 are clamped to 1439.
     */
    suspend fun fetchBusinessDayWindow(baseUrl: String): Pair<Int, Int> { val root = requestJson("$baseUrl/settings/business-day"); val start = root.optInt("business_day_start_minutes", root.optInt("business_day_cutoff_minutes", 360)).coerceIn(0, 1439); val end = root.optInt("business_day_end_minutes", (start + 1439) % 1440).coerceIn(0, 1439); return Pair(start, end) }
    /**
     * The same 0..1439 clamp is applied before sending, so the server never receives minutes
     * outside one day.
     */
    suspend fun updateBusinessDayWindow(baseUrl: String, startMinutes: Int, endMinutes: Int) { requestJson("$baseUrl/settings/business-day", "POST", JSONObject().put("business_day_start_minutes", startMinutes.coerceIn(0, 1439)).put("business_day_end_minutes", endMinutes.coerceIn(0, 1439))) }
    /**
     * The limit is clamped into 1..5000, so 0 requests 1 match and 10000 requests 5000.
     */
    suspend fun fetchRecentMatches(baseUrl: String, limit: Int): List<RemoteMatchHistory> { val root = requestJson("$baseUrl/matches/recent?limit=${limit.coerceIn(1, 5000)}"); return parseMatchesArray(root.optJSONArray("matches")) }
    /**
     * Entries are trimmed, and blank or missing entries are left out.
     */
    suspend fun fetchMatchDates(baseUrl: String): List<String> { val root = requestJson("$baseUrl/matches/dates"); val arr = root.optJSONArray("dates") ?: JSONArray(); val out = mutableListOf<String>(); for (i in 0 until arr.length()) { val d = arr.optString(i).trim(); if (d.isNotEmpty()) out.add(d) }; return out }
    /**
     * The date is URL-encoded as UTF-8 so spaces or symbols in it cannot break the query string.
     */
    suspend fun fetchMatchesByDate(baseUrl: String, date: String): List<RemoteMatchHistory> { val root = requestJson("$baseUrl/matches/by-date?date=${URLEncoder.encode(date, Charsets.UTF_8.name())}"); return parseMatchesArray(root.optJSONArray("matches")) }
    suspend fun fetchSessionMatches(baseUrl: String, scope: String = "current"): List<RemoteMatchHistory> { val root = requestJson("$baseUrl/tablet/session/matches?scope=${URLEncoder.encode(scope, Charsets.UTF_8.name())}"); return parseMatchesArray(root.optJSONArray("matches")) }

    suspend fun startSession(baseUrl: String, player1Id: Long, player2Id: Long, queueIds: List<Long>) { requestJson("$baseUrl/tablet/session/start", "POST", JSONObject().put("player1_id", player1Id).put("player2_id", player2Id).put("queue", JSONArray(queueIds))) }
    /**
     * Unlike startSession, either player id may be null here.
     */
    suspend fun updateSession(baseUrl: String, player1Id: Long?, player2Id: Long?, queueIds: List<Long>) { requestJson("$baseUrl/tablet/session/update", "POST", JSONObject().putNullable("player1_id", player1Id).putNullable("player2_id", player2Id).put("queue", JSONArray(queueIds))) }
    /**
     * Scores and elapsed time are clamped to at least 0 before sending.
     */
    suspend fun advanceToNextQueuedPlayer(baseUrl: String, winnerPlayerId: Long, player1Score: Int, player2Score: Int, elapsedSeconds: Long) { requestJson("$baseUrl/tablet/session/next", "POST", JSONObject().put("winner_player_id", winnerPlayerId).put("player1_score", player1Score.coerceAtLeast(0)).put("player2_score", player2Score.coerceAtLeast(0)).put("elapsed_seconds", elapsedSeconds.coerceAtLeast(0))) }

    suspend fun saveQuickMatch(baseUrl: String, player1Id: Long, player2Id: Long, player1Score: Int, player2Score: Int, durationSeconds: Long, startedAtMs: Long?) {
        // The end time is taken from the device clock when this is called, before the request goes
        // out.
        val endedAtMs = System.currentTimeMillis()
        requestJson("$baseUrl/matches/quick", "POST", JSONObject().put("player1_id", player1Id).put("player2_id", player2Id).put("player1_score", player1Score.coerceAtLeast(0)).put("player2_score", player2Score.coerceAtLeast(0)).put("duration_seconds", durationSeconds.coerceAtLeast(0)).putNullable("started_at_ms", startedAtMs).put("ended_at_ms", endedAtMs))
    }

    suspend fun clearSession(baseUrl: String) { requestJson("$baseUrl/tablet/session/clear", "POST", JSONObject()) }
    /**
     * Returns the raw reply object, leaving its interpretation to the caller.
     */
    suspend fun undoLastScore(baseUrl: String): JSONObject = requestJson("$baseUrl/tablet/session/undo", "POST", JSONObject())
    suspend fun createPlayer(baseUrl: String, name: String, imageUri: String?, imageBase64: String?) { requestJson("$baseUrl/players/create", "POST", JSONObject().put("name", name).putNullable("image_uri", imageUri).putNullable("image_base64", imageBase64)) }
    suspend fun updatePlayer(baseUrl: String, id: Long, name: String, imageUri: String?, imageBase64: String?) { requestJson("$baseUrl/players/update", "POST", JSONObject().put("id", id).put("name", name).putNullable("image_uri", imageUri).putNullable("image_base64", imageBase64)) }
    /**
     * The same id is sent under both "id" and "player_id".
     */
    suspend fun deletePlayer(baseUrl: String, id: Long) { requestJson("$baseUrl/players/delete", "POST", JSONObject().put("id", id).put("player_id", id)) }

    suspend fun fetchTournamentDetail(baseUrl: String, tournamentId: Long): RemoteTournamentDetail {
        val root = requestJson("$baseUrl/tournaments/detail?tournament_id=$tournamentId")
        val tournamentObj = root.optJSONObject("tournament") ?: JSONObject()
        // If the reply has no tournament object, the id falls back to the requested tournamentId
        // and the other fields fall back to their defaults.
        val tournament = RemoteTournament(tournamentObj.optLong("id", tournamentId), tournamentObj.optString("name", "Tournament $tournamentId"), tournamentObj.optString("status", "unknown"), tournamentObj.optInt("player_count", 0), tournamentObj.optInt("total_rounds", 0), tournamentObj.optInt("sets_total", 1).coerceAtLeast(1), tournamentObj.optInt("sets_to_win", 1).coerceAtLeast(1))
        val matchesArr = root.optJSONArray("matches") ?: JSONArray()
        val firstRoundSlots = mutableListOf<Long>()
        val matches = mutableListOf<RemoteTournamentBracketMatch>()
        for (i in 0 until matchesArr.length()) {
            val row = matchesArr.optJSONObject(i) ?: continue
            val match = RemoteTournamentBracketMatch(row.optLong("id", -1L), row.optInt("round_number", 0), row.optInt("bracket_position", 0), row.optLongOrNull("player1_id"), row.optLongOrNull("player2_id"), row.optLongOrNull("winner_player_id"), row.optString("state", "pending"))
            // Matches with a non-positive id or round are discarded entirely, including their
            // players' first-round slots.
            if (match.id > 0 && match.roundNumber > 0) {
                matches.add(match)
                // Slots are collected during the loop in the server's row order, not the sorted
                // order. Null players are skipped, so the list can be shorter than twice the
                // number of round-one matches.
                if (match.roundNumber == 1) {
                    match.player1Id?.let { firstRoundSlots.add(it) }
                    match.player2Id?.let { firstRoundSlots.add(it) }
                }
            }
        }
        // Matches are ordered by round, then by bracket position within each round.
        return RemoteTournamentDetail(tournament, firstRoundSlots, matches.sortedWith(compareBy<RemoteTournamentBracketMatch> { it.roundNumber }.thenBy { it.bracketPosition }))
    }

    suspend fun startTournamentSession(baseUrl: String, tournamentId: Long, tournamentMatchId: Long? = null) {
        requestJson("$baseUrl/tournaments/start", "POST", JSONObject().put("tournament_id", tournamentId).putNullable("tournament_match_id", tournamentMatchId))
    }

    suspend fun upsertTournament(baseUrl: String, tournamentId: Long?, name: String, playerCount: Int, setsTotal: Int, slots: List<Long>) {
        // A null id selects the create endpoint; tournament_id is still passed to putNullable in
        // both cases.
        val endpoint = if (tournamentId == null) "/tournaments/create" else "/tournaments/upsert"
        requestJson("$baseUrl$endpoint", "POST", JSONObject().putNullable("tournament_id", tournamentId).put("name", name).put("player_count", playerCount).put("sets_total", setsTotal).put("slots", JSONArray(slots)))
    }

    /**
     * As with deletePlayer, the id is sent under two keys.
     */
    suspend fun deleteTournament(baseUrl: String, tournamentId: Long) { requestJson("$baseUrl/tournaments/delete", "POST", JSONObject().put("tournament_id", tournamentId).put("id", tournamentId)) }

    /**
     * Returns an empty string when the reply has no backup_json; surrounding whitespace is
     * trimmed.
     */
    suspend fun exportBackupJson(baseUrl: String, type: String = "all"): String { val root = requestJson("$baseUrl/backup/export?type=${URLEncoder.encode(type, Charsets.UTF_8.name())}"); return root.optString("backup_json", "").trim() }
    suspend fun importBackupJson(baseUrl: String, backupJson: String, type: String = "all"): JSONObject { return requestJson("$baseUrl/backup/import", "POST", JSONObject().put("payload_type", type).put("backup_json", backupJson)) }

    private fun parseMatchesArray(arr: JSONArray?): List<RemoteMatchHistory> {
        if (arr == null) return emptyList()
        val list = mutableListOf<RemoteMatchHistory>()
        for (i in 0 until arr.length()) {
            val row = arr.optJSONObject(i) ?: continue
            val id = row.optLong("id", -1L)
            val p1Score = row.optInt("player1_score", 0)
            val p2Score = row.optInt("player2_score", 0)
            // Rows without a positive id, and rows where both scores are 0, are skipped, so 0–0
            // matches never appear in the history.
            if (id <= 0L || (p1Score == 0 && p2Score == 0)) continue
            list.add(RemoteMatchHistory(id, row.optString("date", "-"), row.optString("start_time", "-"), row.optString("end_time", "-"), row.optString("duration_label", "00:00"), row.optLong("duration_seconds", 0L), row.optString("player1_name", "-"), row.optString("player2_name", "-"), p1Score, p2Score, normalizeTableSize(row.optString("table_size", "12ft"))))
        }
        return list
    }

    // Requests are serialized; only GET requests are retried once after a timeout.
    private suspend fun requestJson(url: String, method: String = "GET", body: JSONObject? = null): JSONObject = requestMutex.withLock {
        // Only the first timeout of a GET is retried, after 250 ms. A second timeout propagates as
        // SocketTimeoutException. A timeout on any other method is rethrown at once as
        // IllegalStateException naming the URL.
        try { runRequest(url, method, body) } catch (e: SocketTimeoutException) { if (method == "GET") { delay(250); runRequest(url, method, body) } else throw IllegalStateException("Request timeout while calling $url") }
    }

    private suspend fun runRequest(url: String, method: String, body: JSONObject?): JSONObject = withContext(Dispatchers.IO) {
        // The code is read once, so a setPairCode call during the request cannot change the header
        // halfway through.
        val code = pairCode
        val conn = (URL(url).openConnection() as HttpURLConnection).apply {
            requestMethod = method
            // 10-second connect and read timeouts; a read timeout surfaces as the
            // SocketTimeoutException handled in requestJson.
            connectTimeout = 10000
            readTimeout = 10000
            doInput = true
            setRequestProperty("Accept", "application/json")
            if (code.isNotBlank()) setRequestProperty("X-Mivivex-Pair-Code", code)
            // Only non-GET methods enable output and declare a JSON body.
            if (method != "GET") { doOutput = true; setRequestProperty("Content-Type", "application/json") }
        }
        try {
            // A null body is sent as {}, so POST calls always carry a JSON object.
            if (method != "GET") { val payload = (body ?: JSONObject()).toString().toByteArray(Charsets.UTF_8); conn.outputStream.use { it.write(payload) } }
            val status = conn.responseCode
            // On a non-2xx status the error stream is read instead. If that stream is null,
            // orEmpty turns the text into "".
            val raw = (if (status in 200..299) conn.inputStream else conn.errorStream)?.use { BufferedReader(InputStreamReader(it)).readText() }.orEmpty()
            // The server's error text is kept in the exception message, so callers can show or log
            // it.
            if (status !in 200..299) throw IllegalStateException("HTTP $status ${conn.requestMethod} $url: $raw")
            // An empty reply becomes an empty object, so methods that ignore the result still
            // succeed. Text that is not a JSON object makes the JSONObject constructor throw.
            if (raw.isBlank()) JSONObject() else JSONObject(raw)
        } finally { conn.disconnect() }
    }
}
