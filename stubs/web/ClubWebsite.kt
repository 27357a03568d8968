// A stand-in for the club website's tablet API, written from the app's callers (ClubWebSharing, WebSharingConfig,
// ClubWebPayload, ApplyWebsiteCharge, websiteChargeTransport, ClubControllerTabletRecovery): /api/tablet/pair,
// /api/tablet/disconnect, /api/sync (chunks, then a commit) and /api/sync/charges (poll, then receipts). It stores the
// clubs, charge requests and receipts it is sent and answers from them. The licence-server parts (/api/tablet/activation,
// /session, /recovery*, /license) always refuse. Replies carry the key the code reads as its success mark, blank in the
// code ("" below), and the charge requests carry their id under the key the code reads for it, blank too.
package stubs.web

import java.security.SecureRandom
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONArray
import org.json.JSONObject

class ClubWebsite(private val https: LoopbackHttps, private val password: String) {
    private val codes = mutableSetOf<String>()
    /** Sync tokens the website accepts, with the venue each belongs to. */
    val tokens: MutableMap<String, String> = ConcurrentHashMap()
    private val uploads = mutableMapOf<String, MutableList<JSONObject>>()
    /** Published clubs by venue: the records of the last committed upload by kind ("players", "games", "meta"). */
    val clubs = ConcurrentHashMap<String, Map<String, List<JSONObject>>>()
    private val requests = mutableMapOf<String, MutableList<JSONObject>>()
    /** Receipts the tablet sent, by charge request id. */
    val receipts = ConcurrentHashMap<String, JSONObject>()

    /** A sync token made in website Club admin for [venue]. */
    fun syncToken(venue: String): String = ByteArray(32).also(SecureRandom()::nextBytes)
        .joinToString("") { "%02x".format(it) }.also { tokens[it] = venue }

    /** An eight-digit connection code made in website Club admin. */
    fun connectionCode(): String = synchronized(https) { "%08d".format(SecureRandom().nextInt(100_000_000)).also { codes += it } }

    /** A charge request made at the website for a published game ("tableId:frame"): what it last saw, and the new charge. */
    fun charge(gameKey: String, cents: Long): JSONObject = synchronized(https) {
        val (venue, game) = clubs.firstNotNullOf { (venue, club) -> club["games"]?.firstOrNull { it.getString("key") == gameKey }?.let { venue to it } }
        val id = UUID.randomUUID().toString()
        val expected = JSONObject(game, arrayOf("adjustedAt", "feeCents", "free1", "free2", "points1", "points2"))
        JSONObject().put("id", id).put("", id).put("game_key", gameKey).put("expected", expected).put("cents", cents)
            .also { requests.getOrPut(venue) { mutableListOf() } += it }
    }

    private fun done() = JSONObject().put("", true)
    private fun refusal(text: String) = JSONObject().put("error", text)
    private fun JSONArray.objects() = (0 until length()).map(::getJSONObject)

    init {
        https.route("/api/tablet/pair") { _, body, _ ->
            val pair = https.json(body)
            if (!codes.remove(pair.getString("code"))) 403 to refusal("Invalid connection code. Check the eight digits.")
            else { tokens[pair.getString("token")] = pair.getString("venue"); 200 to done() }
        }
        https.route("/api/tablet/disconnect") { _, body, token ->
            if (token !in tokens || https.json(body).getString("password") != password) 403 to refusal("Incorrect account password.")
            else { tokens.remove(token); 200 to done() }
        }
        https.route("/api/sync") { _, body, token ->
            if (token !in tokens) return@route 401 to null
            val chunk = https.json(body)
            val parts = uploads.getOrPut(chunk.getString("upload")) { mutableListOf() }
            when {
                !chunk.optBoolean("commit") -> { parts += chunk; 200 to null }
                parts.map { it.getInt("index") }.sorted() != (0 until chunk.getInt("total")).toList() -> 409 to null
                else -> {
                    clubs[chunk.getString("venue")] = parts.sortedBy { it.getInt("index") }
                        .groupBy({ it.getString("kind") }) { it.getJSONArray("records").objects() }.mapValues { it.value.flatten() }
                    uploads.remove(chunk.getString("upload"))
                    200 to null
                }
            }
        }
        https.route("/api/sync/charges") { _, body, token ->
            val call = https.json(body)
            val waiting = requests.getOrPut(call.getString("venue")) { mutableListOf() }
            when {
                token !in tokens -> 401 to refusal("Website connection is no longer authorized.")
                call.getString("action") == "poll" -> 200 to done().put("requests", JSONArray(waiting))
                else -> {
                    call.getJSONArray("receipts").objects().forEach { receipt ->
                        receipts[receipt.getString("")] = receipt
                        waiting.removeAll { it.getString("id") == receipt.getString("") }
                    }
                    200 to done()
                }
            }
        }
        // Activation, sign-in sessions, recovery and licences would hand back a lease: always refused.
        https.route("/api/tablet/") { _, _, _ -> 403 to refusal("This activation request was declined.") }
    }
}
