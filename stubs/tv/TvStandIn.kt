/*
 * A stand-in for the TV scoreboard app ("mivivex-main"), the outside program that the single-TV
 * tablet (LanApi, LanDiscovery) and the club app (TableClient, TableConnections, TvDiscovery) talk
 * to. The real program cannot be had; this one is written from the app's callers only. It keeps
 * in memory what it is sent (players, games, tournaments, club binding, settings) and answers from
 * that. It is no licence server: every licence request is refused. Loopback (127.0.0.1) only.
 *
 * Start: mvn -B -q test-compile exec:java -Dexec.mainClass=stubs.tv.TvStandInKt \
 *          -Dexec.args="--port 8787 --pair-code 12345 --device-id tv-1"
 * (also --probe-port, default 53722, and --announce-port, default 53721; 0 turns either off).
 * POST /live {player1_score, player2_score, current_break_player1, current_break_player2,
 * active_player_number} stands for the TV's own scoring controls. The running frame's scores are kept
 * from its start, so POST /tablet/session/undo goes back to the ones before the last change.
 */
package stubs.tv

import com.sun.net.httpserver.Headers
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.SocketAddress
import java.net.URLDecoder
import java.security.SecureRandom
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId
import java.util.UUID
import kotlin.concurrent.thread
import org.json.JSONArray
import org.json.JSONObject

private val LOOPBACK: InetAddress = InetAddress.getByAddress(byteArrayOf(127, 0, 0, 1))

private class Refusal(val status: Int, message: String) : Exception(message)
private fun refuse(status: Int, message: String): Nothing = throw Refusal(status, message)
private fun code(raw: String) = raw.trim().uppercase().filter { it.isLetterOrDigit() }.take(12)
private fun JSONObject.long(key: String): Long? = if (isNull(key)) null else getLong(key)
private fun JSONArray?.objects() = if (this == null) emptyList() else (0 until length()).map { getJSONObject(it) }
private fun JSONArray?.longs() = if (this == null) emptyList() else (0 until length()).map { getLong(it) }
private fun copy(o: JSONObject) = JSONObject(o.toString())

class TvStandIn(
    listenPort: Int = 0,
    pairCode: String,
    val deviceId: String,
    private val probePort: Int = 53722,
    private val announcePort: Int = 53721,
) : AutoCloseable {
    val pairCode = code(pairCode)
    private val http = HttpServer.create(InetSocketAddress(LOOPBACK, listenPort), 0)
    val port: Int get() = http.address.port
    val baseUrl: String get() = "http://127.0.0.1:$port"
    @Volatile private var closed = false
    private var udp: DatagramSocket? = null

    // Stored data. Ids come from one counter, so match ids also serve as the history cursor.
    private var lastId = 0L
    private val players = mutableListOf<JSONObject>()
    private val matches = mutableListOf<JSONObject>()
    private val tournaments = mutableListOf<JSONObject>()
    private val clubTournaments = mutableMapOf<String, JSONObject>()
    private val links = linkedMapOf<Long, Long>() // club member number -> player id
    private val heldPoints = mutableMapOf<String, Long>() // frame -> points_to_deduct
    private var venue = ""; private var table = ""; private var secret = ""; private var tableName = ""
    private var tableSize = "12ft"; private var dayStart = 360; private var dayEnd = 359; private var language = "en"
    private var recovery: JSONObject? = null

    // The game on the table.
    private var active = false; private var mode = "quick"; private var frame = ""
    private var p1: Long? = null; private var p2: Long? = null; private val queue = mutableListOf<Long>()
    private var startedAt = 0L; private var score1 = 0; private var score2 = 0; private var turn: Int? = null
    private var current1 = 0; private var current2 = 0; private var high1 = 0; private var high2 = 0
    private var sets1 = 0; private var sets2 = 0; private var setsTotal = 1
    private var tournamentId: Long? = null; private var tournamentMatchId: Long? = null; private var clubKey: String? = null
    private var revision = 0L; private var updatedAt = 0L; private var sessionFrom = 0L
    private val scores = mutableListOf<List<Int?>>() // the running frame's scores, breaks and turn, from its start

    init {
        http.createContext("/") { handle(it) }
        http.start()
        thread(isDaemon = true, name = "tv-stand-in-udp") { discovery() }
    }

    override fun close() { closed = true; udp?.close(); http.stop(0) }

    // The scoreboard's own controls: the scores and breaks of the running frame.
    @Synchronized fun score(player1: Int, player2: Int, break1: Int = 0, break2: Int = 0, turn: Int? = null) {
        if (!active) refuse(409, "No game is running.")
        scores += listOf(player1, player2, break1, break2, turn); show(scores.last())
    }

    // Goes back to the running frame's scores before the last change.
    private fun undo() {
        if (!active || scores.size < 2) refuse(409, "There is no score to undo.")
        scores.removeAt(scores.lastIndex); show(scores.last())
    }

    private fun show(s: List<Int?>) {
        score1 = s[0]!!; score2 = s[1]!!; current1 = s[2]!!; current2 = s[3]!!; turn = s[4]
        high1 = scores.maxOf { it[2]!! }; high2 = scores.maxOf { it[3]!! }; updatedAt = System.currentTimeMillis()
    }

    private fun announcement() = JSONObject().put("app", "mivivex-main").put("device_id", deviceId)
        .put("pair_code", pairCode).put("port", port).toString().toByteArray()

    // Answers the club's probes on probePort and announces itself to the tablet's listener, both on loopback.
    private fun discovery() {
        val out = DatagramSocket(InetSocketAddress(LOOPBACK, 0))
        val probe = if (probePort <= 0) null else runCatching {
            DatagramSocket(null).apply { reuseAddress = true; soTimeout = 1_000; bind(InetSocketAddress(LOOPBACK, probePort)) }
        }.getOrNull()
        udp = probe
        fun send(socket: DatagramSocket, to: SocketAddress) = runCatching {
            val bytes = announcement(); socket.send(DatagramPacket(bytes, bytes.size, to))
        }
        try {
            while (!closed) {
                if (announcePort > 0) send(out, InetSocketAddress(LOOPBACK, announcePort))
                if (probe == null) { Thread.sleep(1_000); continue }
                runCatching {
                    val packet = DatagramPacket(ByteArray(1024), 1024)
                    probe.receive(packet)
                    val asked = JSONObject(String(packet.data, 0, packet.length, Charsets.UTF_8))
                    if (asked.optString("action") == "discover" && packet.address.isLoopbackAddress) send(probe, packet.socketAddress)
                }
            }
        } finally {
            out.close(); probe?.close()
        }
    }

    private fun handle(exchange: HttpExchange) {
        val (status, reply) = try {
            val query = exchange.requestURI.rawQuery.orEmpty().split("&").filter { "=" in it }
                .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
            val text = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
            val body = if (text.isBlank()) JSONObject() else JSONObject(text)
            synchronized(this) {
                authorize(exchange.requestURI.path, exchange.requestHeaders)
                200 to route(exchange.requestMethod == "POST", exchange.requestURI.path, query, body)
            }
        } catch (e: Refusal) {
            e.status to JSONObject().put("error", e.message)
        } catch (e: Exception) {
            400 to JSONObject().put("error", e.message ?: e.toString())
        }
        val bytes = reply.toString().toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.add("X-Mivivex-Device-Id", deviceId)
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun authorize(path: String, headers: Headers) {
        if (code(headers.getFirst("X-Mivivex-Pair-Code").orEmpty()) != pairCode) refuse(403, "Wrong pair code.")
        headers.getFirst("X-Mivivex-Device-Id")?.let { if (it != deviceId) refuse(403, "This request is for another TV.") }
        if (path == "/license" || path.startsWith("/license/")) refuse(403, "Licence refused: this TV stand-in is no licence server.")
        val open = path == "/health" || path == "/venue/pair" || path == "/tablet/legacy/challenge" || (path == "/venue/bind" && venue.isBlank())
        val club = path.startsWith("/venue/") || path.startsWith("/tournaments/club-") || path == "/tablet/recovery"
        val sent = headers.getFirst("X-Mivivex-Venue-Id")
        if (!open && (club || (sent != null && venue.isNotBlank())) && (venue.isBlank() || sent != venue ||
                headers.getFirst("X-Mivivex-Table-Id") != table || headers.getFirst("X-Mivivex-Venue-Secret") != secret)
        ) refuse(403, if (venue.isBlank()) "Pair this TV with the club first." else "This TV belongs to another table or tablet.")
    }

    private fun route(post: Boolean, path: String, query: Map<String, String>, body: JSONObject): JSONObject = when (path) {
        "/health" -> health(query["license_challenge"] == "fresh")
        "/players" -> JSONObject().put("players", JSONArray(players.map(::withStats)))
        "/players/create" -> JSONObject().put("ok", true).put("player", addPlayer(body.optString("name"), image(body)))
        "/players/update" -> updatePlayer(body)
        "/players/delete" -> deletePlayer(body.long("id") ?: body.getLong("player_id"))
        "/live" -> { if (post) score(body.optInt("player1_score"), body.optInt("player2_score"), body.optInt("current_break_player1"),
            body.optInt("current_break_player2"), body.long("active_player_number")?.toInt()); live() }
        "/tablet/session" -> session()
        "/tablet/session/start" -> {
            if (active) refuse(409, "A game is already running.")
            queue.clear(); queue += body.optJSONArray("queue").longs()
            sessionFrom = lastMatchId(); mode = "quick"; begin(body.getLong("player1_id"), body.getLong("player2_id")); session()
        }
        "/tablet/session/update" -> {
            p1 = body.long("player1_id"); p2 = body.long("player2_id")
            queue.clear(); queue += body.optJSONArray("queue").longs(); changed(); session()
        }
        "/tablet/session/next" -> {
            if (!active) refuse(409, "No game is running.")
            finishFrame(body.getLong("winner_player_id"), body.optInt("player1_score"), body.optInt("player2_score"),
                body.optLong("elapsed_seconds"), next = true)
            session()
        }
        "/tablet/session/clear" -> { end(); session() }
        "/tablet/session/undo" -> { undo(); live() }
        "/tablet/session/matches" -> JSONObject().put("matches",
            JSONArray(matches.filter { query["scope"] != "current" || it.getLong("id") > sessionFrom }))
        "/matches/quick" -> {
            val a = body.getLong("player1_id"); val b = body.getLong("player2_id")
            val s1 = body.optInt("player1_score"); val s2 = body.optInt("player2_score")
            val ended = body.long("ended_at_ms") ?: System.currentTimeMillis()
            val seconds = body.optLong("duration_seconds")
            val row = record(a, b, s1, s2, if (s1 > s2) a else if (s2 > s1) b else 0L, seconds,
                body.long("started_at_ms") ?: (ended - seconds * 1_000), ended, "quick")
            JSONObject().put("ok", true).put("match_id", row.getLong("id"))
        }
        "/matches/recent" -> JSONObject().put("matches", JSONArray(matches.reversed().take(query["limit"]?.toIntOrNull() ?: 50)))
        "/matches/dates" -> JSONObject().put("dates", JSONArray(matches.map { it.getString("date") }.distinct().sortedDescending()))
        "/matches/by-date" -> JSONObject().put("matches", JSONArray(matches.filter { it.getString("date") == query["date"] }))
        "/settings/table-size" -> {
            if (post) tableSize = if (body.getString("table_size").trim().lowercase() == "10ft") "10ft" else "12ft"
            JSONObject().put("table_size", tableSize)
        }
        "/settings/business-day" -> {
            if (post) {
                val start = body.getInt("business_day_start_minutes"); val end = body.getInt("business_day_end_minutes")
                require(start in 0..1439 && end in 0..1439) { "Minutes must be within a day." }
                dayStart = start; dayEnd = end
            }
            JSONObject().put("business_day_start_minutes", dayStart).put("business_day_end_minutes", dayEnd)
        }
        "/settings/language" -> {
            if (post) language = body.getString("language").also { require(it in setOf("en", "fr", "ar")) { "Unknown language." } }
            JSONObject().put("language", language)
        }
        "/backup/export" -> JSONObject().put("backup_json", JSONObject().put("type", query["type"] ?: "all")
            .put("players", JSONArray(players)).put("matches", JSONArray(matches)).put("tournaments", JSONArray(tournaments)).toString())
        "/backup/import" -> importBackup(JSONObject(body.getString("backup_json")))
        "/tournaments" -> JSONObject().put("tournaments", JSONArray(tournaments.map(::summary)))
        "/tournaments/detail" -> detail(tournament(query["tournament_id"]?.toLongOrNull()))
        "/tournaments/create" -> saveTournament(null, body)
        "/tournaments/upsert" -> saveTournament(tournament(body.long("tournament_id") ?: body.long("id")), body)
        "/tournaments/delete" -> {
            val t = tournament(body.long("tournament_id") ?: body.long("id"))
            if (active && tournamentId == t.getLong("id") && clubKey == null) refuse(409, "Finish the current tournament match first.")
            tournaments.remove(t)
            JSONObject().put("ok", true).put("tournament_id", t.getLong("id"))
        }
        "/tournaments/start" -> startTournament(tournament(body.getLong("tournament_id")), body.long("tournament_match_id"))
        "/tournaments/arrange" -> arrange(tournament(body.getLong("tournament_id")), body)
        "/tournaments/club-match" -> clubMatch(body)
        "/tournaments/club-detail" -> clubTournaments[query["club_key"]] ?: refuse(404, "Tournament not found.")
        "/venue/pair" -> {
            bind(body)
            JSONObject().put("ok", true).put("cursor", lastMatchId()).put("players", catalog())
        }
        "/venue/bind" -> { bind(body); JSONObject().put("ok", true) }
        "/venue/state" -> state()
        "/venue/catalog" -> JSONObject().put("players", catalog())
        "/venue/members" -> members(body.getJSONArray("members"))
        "/venue/matches" -> {
            val after = query["after_id"]?.toLongOrNull() ?: 0L
            val newer = matches.filter { it.getLong("id") > after }
            val page = newer.take(100)
            JSONObject().put("matches", JSONArray(page)).put("cursor", page.lastOrNull()?.getLong("id") ?: after)
                .put("has_more", newer.size > page.size)
        }
        "/venue/start" -> venueStart(body)
        "/venue/finish" -> venueFinish(body)
        "/venue/queue" -> {
            runningFrame(body.getString("frame_id"))
            val next = body.getJSONArray("queue").longs().map(::local)
            require(next.none { it == p1 || it == p2 } && next.distinct().size == next.size) { "A current player cannot also be queued." }
            queue.clear(); queue += next; changed(); JSONObject().put("ok", true)
        }
        "/venue/players", "/venue/players/replace" -> replacePlayer(body)
        "/venue/reward/release" -> JSONObject().put("ok", true).put("released", heldPoints.remove(body.getString("frame_id")) != null)
        "/tablet/legacy/challenge" -> {
            if (venue.isBlank()) refuse(404, "This TV is not paired with a club.")
            JSONObject().put("venue", venue).put("table", table).put("name", tableName)
        }
        "/tablet/recovery" -> {
            if (post) { recovery = copy(body); JSONObject().put("ok", true).put("revision", body.optLong("revision")) }
            else recovery?.let(::copy) ?: refuse(404, "No recovery snapshot is stored.")
        }
        else -> refuse(404, "Not found: $path")
    }

    private fun health(fresh: Boolean) = JSONObject().put("app", "mivivex-main").put("device_id", deviceId).put("protocol", 2)
        .put("player_pairing_version", 1).put("language_control_version", 1).put("language", language)
        .put("tournament_control_version", 3).put("venue_id", venue).put("table_id", table).apply {
            if (fresh) put("license_nonce", ByteArray(32).also(SecureRandom()::nextBytes).joinToString("") { "%02x".format(it) })
                .put("entitlements_version", 1).put("monthly_access_version", 1)
        }

    // Players
    private fun player(id: Long?) = players.firstOrNull { it.getLong("id") == id }
    private fun name(id: Long?) = player(id)?.getString("name") ?: "-"
    private fun text(body: JSONObject, key: String) = if (body.isNull(key)) null else body.getString(key).ifBlank { null }
    private fun image(body: JSONObject) = text(body, "image_uri") ?: text(body, "image_base64")
    private fun taken(name: String, except: Long? = null) = players.any { it.getLong("id") != except && it.getString("name").trim().equals(name.trim(), true) }

    private fun addPlayer(name: String, image: String?): JSONObject {
        require(name.isNotBlank()) { "Player name is required" }
        if (taken(name)) refuse(409, "Duplicated player name")
        return JSONObject().put("id", ++lastId).put("name", name.trim()).put("image_uri", image.orEmpty()).also { players += it }
    }

    private fun updatePlayer(body: JSONObject): JSONObject {
        val p = player(body.getLong("id")) ?: refuse(404, "Player not found.")
        val name = body.getString("name")
        require(name.isNotBlank()) { "Player name is required" }
        if (taken(name, p.getLong("id"))) refuse(409, "Duplicated player name")
        p.put("name", name.trim()).put("image_uri", image(body).orEmpty())
        return JSONObject().put("ok", true).put("player", p)
    }

    private fun deletePlayer(id: Long): JSONObject {
        val p = player(id) ?: refuse(404, "Player not found.")
        if (active && (id == p1 || id == p2)) refuse(409, "This player is in the current game.")
        players.remove(p); queue.remove(id); links.values.removeAll { it == id }
        return JSONObject().put("ok", true).put("player_id", id)
    }

    private fun withStats(p: JSONObject): JSONObject {
        val id = p.getLong("id")
        val own = matches.filter { it.getLong("player1_id") == id || it.getLong("player2_id") == id }
        return copy(p).put("wins", own.count { it.getLong("winner_id") == id }).put("draws", own.count { it.getBoolean("is_draw") })
            .put("losses", own.count { !it.getBoolean("is_draw") && it.getLong("winner_id") != id })
            .put("max_break", own.maxOfOrNull { if (it.getLong("player1_id") == id) it.optInt("break1") else it.optInt("break2") } ?: 0)
            .put("tournaments_won", tournaments.count { t -> rows(t).any { it.getInt("round_number") == t.getInt("total_rounds") && it.long("winner_player_id") == id } })
    }

    private fun catalog() = JSONArray(players.map { JSONObject().put("local_id", it.getLong("id")).put("name", it.getString("name")) })

    // The club's members: each is linked to a player of this TV, found by name or created.
    private fun members(rows: JSONArray): JSONObject {
        for (m in rows.objects()) {
            val number = m.getLong("number"); val name = m.getString("name").trim()
            val id = links[number]?.takeIf { player(it) != null }
                ?: players.firstOrNull { it.getString("name").equals(name, true) && it.getLong("id") !in links.values }?.getLong("id")
                ?: addPlayer(name, null).getLong("id")
            links[number] = id
            if (!taken(name, id)) player(id)!!.put("name", name)
            if (!m.isNull("photo")) player(id)!!.put("image_uri", m.getString("photo"))
        }
        return JSONObject().put("mappings", JSONArray(links.map { (member, id) -> JSONObject().put("local_id", id).put("member_number", member) }))
    }

    private fun local(member: Long) = links[member]?.takeIf { player(it) != null } ?: refuse(409, "Sync this player with the TV first.")
    private fun member(id: Long?) = links.entries.firstOrNull { it.value == id }?.key ?: 0L

    private fun bind(body: JSONObject) {
        val newVenue = body.getString("venue_id")
        require(newVenue.isNotBlank() && body.getString("table_id").isNotBlank() && body.getString("secret").isNotBlank()) { "Venue, table and secret are required." }
        if (newVenue != venue) links.clear()
        venue = newVenue; table = body.getString("table_id"); secret = body.getString("secret"); tableName = body.optString("table_name")
    }

    // The game
    private fun lastMatchId() = matches.maxOfOrNull { it.getLong("id") } ?: 0L
    private fun changed() { revision++; updatedAt = System.currentTimeMillis() }

    private fun begin(first: Long, second: Long, frameId: String = UUID.randomUUID().toString()) {
        require(first != second && player(first) != null && player(second) != null) { "Select two different players." }
        active = true; p1 = first; p2 = second; frame = frameId; startedAt = System.currentTimeMillis()
        score1 = 0; score2 = 0; current1 = 0; current2 = 0; high1 = 0; high2 = 0; turn = 1
        scores.clear(); scores += listOf(0, 0, 0, 0, 1)
        if (tournamentMatchId == null) { sets1 = 0; sets2 = 0; setsTotal = 1 }
        changed()
    }

    private fun end() {
        active = false; mode = "quick"; frame = ""; p1 = null; p2 = null; queue.clear(); scores.clear()
        tournamentId = null; tournamentMatchId = null; clubKey = null; sets1 = 0; sets2 = 0; setsTotal = 1; changed()
    }

    private fun runningFrame(frameId: String) {
        if (!active || frame != frameId) refuse(409, "This game is no longer running on the TV.")
    }

    private fun record(a: Long, b: Long, s1: Int, s2: Int, winner: Long, seconds: Long, started: Long, ended: Long, kind: String,
                       frameId: String = UUID.randomUUID().toString()): JSONObject {
        val start = LocalDateTime.ofInstant(Instant.ofEpochMilli(started), ZoneId.systemDefault())
        val end = LocalDateTime.ofInstant(Instant.ofEpochMilli(ended), ZoneId.systemDefault())
        return JSONObject().put("id", ++lastId).put("frame_id", frameId).put("mode", kind)
            .put("player1_id", a).put("player2_id", b).put("player1_name", name(a)).put("player2_name", name(b))
            .put("player1_score", s1).put("player2_score", s2).put("winner_id", winner).put("is_draw", winner == 0L)
            .put("break1", if (a == p1) high1 else 0).put("break2", if (b == p2) high2 else 0)
            .put("started_at", started).put("ended_at", ended).put("duration_seconds", seconds)
            .put("duration_label", "%02d:%02d".format(seconds / 60, seconds % 60))
            .put("date", start.toLocalDate().toString()).put("start_time", "%02d:%02d".format(start.hour, start.minute))
            .put("end_time", "%02d:%02d".format(end.hour, end.minute)).put("table_size", tableSize)
            .put("tournament_id", tournamentId ?: 0L).put("tournament_match_id", tournamentMatchId ?: 0L)
            .also { matches += it }
    }

    // Records the running frame with its result, then plays on: the next frame of a tournament
    // match, the winner against the next queued player, or nothing.
    private fun finishFrame(winner: Long, s1: Int, s2: Int, seconds: Long, next: Boolean): JSONObject {
        val a = p1!!; val b = p2!!
        require(winner == 0L || winner == a || winner == b) { "The winner must be at the table." }
        val now = System.currentTimeMillis()
        val row = record(a, b, s1, s2, winner, seconds, now - seconds * 1_000, now, mode, frame)
        val match = tournamentMatchId
        if (match != null) {
            if (winner == a) sets1++ else if (winner == b) sets2++
            val toWin = setsTotal / 2 + 1
            val done = sets1 >= toWin || sets2 >= toWin
            val key = clubKey
            if (key != null) {
                clubRows(key).first { it.getLong("id") == match }.put("frames1", sets1).put("frames2", sets2).put("state", if (done) "completed" else "in_progress")
            } else {
                val t = tournament(tournamentId)
                rows(t).first { it.getLong("id") == match }.put("frames1", sets1).put("frames2", sets2).apply {
                    if (done) put("winner_player_id", winner).put("state", "completed")
                }
                advance(t); t.put("revision", t.getLong("revision") + 1)
            }
            if (done) end() else begin(a, b)
        } else if (next && queue.isNotEmpty()) {
            val incoming = queue.removeAt(0)
            if (winner == b) begin(incoming, b) else begin(a, incoming)
        } else if (next) begin(a, b) else end()
        return row
    }

    private fun session() = JSONObject().put("is_active", active).put("mode", mode).put("player1_id", p1 ?: JSONObject.NULL)
        .put("player2_id", p2 ?: JSONObject.NULL).put("queue", JSONArray(queue)).put("tournament_id", tournamentId ?: JSONObject.NULL)
        .put("tournament_round", tournamentMatchId?.let { id -> tournaments.flatMap(::rows).firstOrNull { it.getLong("id") == id }?.getInt("round_number") } ?: JSONObject.NULL)
        .put("tournament_match_id", tournamentMatchId ?: JSONObject.NULL).put("tournament_sets_total", setsTotal)
        .put("tournament_sets_to_win", setsTotal / 2 + 1).put("player1_sets_won", sets1).put("player2_sets_won", sets2).put("updated_at", updatedAt)

    private fun elapsed() = if (active) (System.currentTimeMillis() - startedAt) / 1_000 else 0L

    private fun live() = JSONObject().put("is_active", active).put("player1_name", name(p1)).put("player2_name", name(p2))
        .put("player1_score", score1).put("player2_score", score2).put("active_player_number", turn ?: JSONObject.NULL)
        .put("current_break_player1", current1).put("current_break_player2", current2).put("highest_break_in_match", maxOf(high1, high2))
        .put("points_left_to_147", (147 - score1 - score2).coerceAtLeast(0)).put("elapsed_seconds", elapsed())
        .put("queue_count", queue.size).put("table_size", tableSize).put("player1_sets_won", sets1).put("player2_sets_won", sets2)
        .put("sets_to_win", setsTotal / 2 + 1).put("sets_total", setsTotal).put("updated_at", updatedAt)

    private fun state() = JSONObject().put("device_id", deviceId).put("frame_id", frame).put("is_active", active)
        .put("scoreboard_ready", active).put("mode", mode).put("player1_number", member(p1)).put("player2_number", member(p2))
        .put("player1_name", if (active) name(p1) else "").put("player2_name", if (active) name(p2) else "")
        .put("player1_score", score1).put("player2_score", score2).put("elapsed_seconds", elapsed()).put("highest_break", maxOf(high1, high2))
        .put("queue", JSONArray(queue.map(::member).filter { it > 0 })).put("table_size", tableSize).put("sets1", sets1).put("sets2", sets2)
        .put("sets_to_win", setsTotal / 2 + 1).put("players_revision", revision).put("can_replace_players", true)
        .put("tournament_id", tournamentId ?: 0L).put("tournament_match_id", tournamentMatchId ?: 0L)
        .put("tournament_control_version", 3).put("started_at", if (active) startedAt else 0L)

    private fun venueStart(body: JSONObject): JSONObject {
        val frameId = body.getString("frame_id")
        if (active && frame == frameId) return JSONObject().put("ok", true).put("frame_id", frameId)
        if (active) refuse(409, "This table already has a game.")
        val (a, b) = body.getJSONArray("players").longs().map(::local)
        val waiting = body.optJSONArray("queue").longs().map(::local)
        require(waiting.none { it == a || it == b }) { "A current player cannot also be queued." }
        end(); queue += waiting; sessionFrom = lastMatchId(); begin(a, b, frameId)
        if (body.has("points_to_deduct")) heldPoints[frameId] = body.getLong("points_to_deduct")
        return JSONObject().put("ok", true).put("frame_id", frameId)
    }

    private fun venueFinish(body: JSONObject): JSONObject {
        runningFrame(body.getString("frame_id"))
        if (body.optBoolean("cancel")) {
            if (clubKey == null && tournamentMatchId != null) refuse(409, "Finish tournament frames with the TV controls.")
            end(); return JSONObject().put("ok", true).put("cancelled", true)
        }
        val number = body.getLong("winner_number")
        val winner = if (number == 0L) 0L else local(number)
        val row = finishFrame(winner, score1, score2, elapsed(), body.optBoolean("next"))
        return JSONObject().put("ok", true).put("cancelled", false).put("match_id", row.getLong("id"))
    }

    private fun replacePlayer(body: JSONObject): JSONObject {
        runningFrame(body.getString("frame_id"))
        if (body.getLong("expected_revision") != revision) refuse(409, "The players changed on the TV.")
        val id = local(body.getLong("member_number"))
        val slot = body.getInt("slot")
        require(slot in 1..2 && id != (if (slot == 1) p2 else p1)) { "This player already occupies the other side." }
        if (slot == 1) p1 = id else p2 = id
        queue.remove(id); changed()
        return JSONObject().put("ok", true).put("cancelled", false).put("players_revision", revision)
    }

    private fun importBackup(backup: JSONObject): JSONObject {
        if (active) refuse(409, "Finish the current game before importing.")
        backup.optJSONArray("players")?.let { players.clear(); players += it.objects() }
        backup.optJSONArray("matches")?.let { matches.clear(); matches += it.objects() }
        backup.optJSONArray("tournaments")?.let { tournaments.clear(); tournaments += it.objects() }
        lastId = (players + matches + tournaments + tournaments.flatMap(::rows)).maxOfOrNull { it.getLong("id") } ?: 0L
        return JSONObject().put("ok", true).put("players_imported", players.size).put("matches_imported", matches.size)
            .put("tournaments_imported", tournaments.size).put("tournament_matches_imported", tournaments.sumOf { rows(it).size })
    }

    // Tournaments of this TV: a knock-out bracket over the slots, padded to a power of two with byes.
    private fun rows(t: JSONObject) = t.getJSONArray("matches").objects()
    private fun tournament(id: Long?) = tournaments.firstOrNull { it.getLong("id") == id } ?: refuse(404, "Tournament not found.")
    private fun summary(t: JSONObject) = copy(t).apply { remove("matches"); remove("slots") }
    private fun detail(t: JSONObject) = JSONObject().put("tournament", summary(t)).put("matches", JSONArray(rows(t))).put("revision", t.getLong("revision"))

    private fun saveTournament(existing: JSONObject?, body: JSONObject): JSONObject {
        val count = body.getInt("player_count")
        val slots = body.getJSONArray("slots").longs()
        val sets = body.optInt("sets_total", 1)
        require(body.optString("name").isNotBlank() && count in 2..32 && slots.size == count && slots.distinct().size == count &&
            slots.all { player(it) != null } && sets in 1..99) { "Choose a name, 2 to 32 different players and a set count." }
        if (existing != null) {
            if (body.has("expected_revision") && body.getLong("expected_revision") != existing.getLong("revision")) refuse(409, "The bracket changed. Open it again.")
            if (rows(existing).any { it.getString("state") != "pending" }) refuse(409, "Started and completed matches keep their players and results.")
        }
        val t = existing ?: JSONObject().put("id", ++lastId).put("revision", 0L).also { tournaments += it }
        t.put("name", body.getString("name").trim()).put("player_count", count).put("sets_total", sets)
            .put("sets_to_win", sets / 2 + 1).put("final_sets_total", body.optInt("final_sets_total", sets)).put("slots", JSONArray(slots))
            .put("revision", t.getLong("revision") + 1)
        var size = 2
        while (size < count) size *= 2
        val rounds = Integer.numberOfTrailingZeros(size)
        val byes = size - count
        var slot = 0
        t.put("total_rounds", rounds).put("matches", JSONArray((1..rounds).flatMap { round ->
            (1..(size shr round)).map { position ->
                JSONObject().put("id", ++lastId).put("round_number", round).put("bracket_position", position).put("state", "pending")
                    .put("frames1", 0).put("frames2", 0)
                    .put("frames_to_win", (if (round == rounds) t.getInt("final_sets_total") else sets) / 2 + 1).apply {
                        // The first matches of round 1 are byes: their one player goes through.
                        if (round == 1) put("player1_id", slots[slot++])
                        if (round == 1 && position > byes) put("player2_id", slots[slot++])
                        if (round == 1 && position <= byes) put("winner_player_id", getLong("player1_id")).put("state", "completed")
                    }
            }
        }))
        advance(t)
        return JSONObject().put("ok", true).put("tournament_id", t.getLong("id")).put("tournament", summary(t))
    }

    // Moves winners on to the next round and marks what can be played.
    private fun advance(t: JSONObject) {
        val all = rows(t)
        for (m in all.sortedBy { it.getInt("round_number") }) {
            val winner = m.long("winner_player_id") ?: continue
            val position = m.getInt("bracket_position")
            all.firstOrNull { it.getInt("round_number") == m.getInt("round_number") + 1 && it.getInt("bracket_position") == (position + 1) / 2 }
                ?.put(if (position % 2 == 1) "player1_id" else "player2_id", winner)
        }
        for (m in all) {
            val ready = !m.isNull("player1_id") && !m.isNull("player2_id") && m.isNull("winner_player_id")
            m.put("can_play", ready).put("can_edit", ready && m.getString("state") == "pending")
                .put("player1_name", name(m.long("player1_id")).takeIf { !m.isNull("player1_id") } ?: "")
                .put("player2_name", name(m.long("player2_id")).takeIf { !m.isNull("player2_id") } ?: "")
        }
        val final = all.first { it.getInt("round_number") == t.getInt("total_rounds") }
        t.put("status", when {
            !final.isNull("winner_player_id") -> "completed"
            all.any { it.getString("state") == "in_progress" || it.getInt("frames1") + it.getInt("frames2") > 0 } -> "in_progress"
            else -> "pending"
        })
    }

    private fun startTournament(t: JSONObject, matchId: Long?): JSONObject {
        val m = rows(t).firstOrNull { if (matchId != null) it.getLong("id") == matchId else it.getBoolean("can_play") }
        if (m == null || !m.getBoolean("can_play")) refuse(409, "Select a playable match in the current round.")
        if (active && tournamentMatchId == m.getLong("id")) return detail(t)
        if (active) refuse(409, "Finish the current game first.")
        end()
        mode = "tournament"; tournamentId = t.getLong("id"); tournamentMatchId = m.getLong("id")
        sets1 = m.getInt("frames1"); sets2 = m.getInt("frames2"); setsTotal = m.getInt("frames_to_win") * 2 - 1
        m.put("state", "in_progress").put("can_edit", false)
        sessionFrom = lastMatchId(); begin(m.getLong("player1_id"), m.getLong("player2_id")); advance(t)
        return detail(t)
    }

    private fun arrange(t: JSONObject, body: JSONObject): JSONObject {
        if (body.getLong("expected_revision") != t.getLong("revision")) refuse(409, "The bracket changed. Open it again.")
        val round = rows(t).filter { it.getInt("round_number") == body.getInt("round") }.sortedBy { it.getInt("bracket_position") }
        val slots = body.getJSONArray("slots").longs()
        val current = round.flatMap { listOf(it.long("player1_id"), it.long("player2_id")) }
        require(round.isNotEmpty() && slots.size == current.size && slots.toSet() == current.toSet() && slots.distinct().size == slots.size) {
            "Keep every qualified player exactly once in this round."
        }
        round.forEachIndexed { index, m ->
            val changed = m.long("player1_id") != slots[index * 2] || m.long("player2_id") != slots[index * 2 + 1]
            if (changed && !m.getBoolean("can_edit")) refuse(409, "Started and completed matches keep their players and results.")
            m.put("player1_id", slots[index * 2]).put("player2_id", slots[index * 2 + 1])
        }
        advance(t); t.put("revision", t.getLong("revision") + 1)
        return detail(t)
    }

    // Club tournaments: the club sends its bracket; the TV plays the assigned match and counts its frames.
    private fun clubRows(key: String) = clubTournaments.getValue(key).getJSONArray("matches").objects()

    private fun clubMatch(body: JSONObject): JSONObject {
        val key = body.getString("club_key")
        val matchId = body.getLong("match_id")
        val stored = clubTournaments[key]
        val sent = body.getJSONObject("detail").getJSONArray("matches").objects().map { row ->
            val kept = stored?.let { clubRows(key).firstOrNull { it.getLong("id") == row.getLong("id") } }
            copy(row).put("frames1", kept?.optInt("frames1") ?: row.optInt("frames1")).put("frames2", kept?.optInt("frames2") ?: row.optInt("frames2"))
                .put("state", kept?.optString("state") ?: row.optString("state", "pending"))
        }
        val m = sent.firstOrNull { it.getLong("id") == matchId } ?: refuse(404, "Match not found.")
        val a = local(m.getLong("player1_number")); val b = local(m.getLong("player2_number"))
        if (active && !(clubKey == key && tournamentMatchId == matchId)) refuse(409, "Finish the current game first.")
        val entry = JSONObject().put("tournament", JSONObject().put("id", stored?.getJSONObject("tournament")?.getLong("id") ?: ++lastId)
            .put("name", body.getJSONObject("detail").optString("name"))).put("matches", JSONArray(sent))
        clubTournaments[key] = entry
        if (!active) {
            end()
            mode = "club_tournament"; clubKey = key; tournamentId = entry.getJSONObject("tournament").getLong("id"); tournamentMatchId = matchId
            sets1 = m.optInt("frames1"); sets2 = m.optInt("frames2"); setsTotal = m.optInt("frames_to_win", 1) * 2 - 1
            m.put("state", "in_progress"); begin(a, b)
        }
        return entry
    }
}

fun main(args: Array<String>) {
    val options = args.toList().chunked(2).associate { it[0].removePrefix("--") to it.getOrElse(1) { "" } }
    val tv = TvStandIn(
        listenPort = options["port"]?.toInt() ?: 8787,
        pairCode = options["pair-code"] ?: "12345",
        deviceId = options["device-id"] ?: "tv-1",
        probePort = options["probe-port"]?.toInt() ?: 53722,
        announcePort = options["announce-port"]?.toInt() ?: 53721,
    )
    Runtime.getRuntime().addShutdownHook(Thread { tv.close() })
    println("TV stand-in ${tv.deviceId} on ${tv.baseUrl}, pair code ${tv.pairCode}")
    Thread.currentThread().join()
}
