// A stand-in for the account cloud backup, written from its caller TabletCloudBackup: POST /api/tablet/backup on the club
// service (action status, prepare or commit, with the account's token) and PUT/GET of the sealed file at the storage
// address it hands out (/storage/v1/object/...). Accounts are the website's tokens (ClubWebsite.tokens). It stores the
// files and backup records it is sent and answers from them; it opens nothing.
package stubs.web

import java.util.concurrent.ConcurrentHashMap
import org.json.JSONObject

class AccountCloud(private val https: LoopbackHttps, private val website: ClubWebsite) {
    private val revisions = mutableMapOf<String, Long>()
    private val prepared = mutableMapOf<String, JSONObject>()
    /** The committed backup of each venue, as status hands it back. */
    val backups = ConcurrentHashMap<String, JSONObject>()
    /** Stored files by address. */
    val files = ConcurrentHashMap<String, ByteArray>()

    init {
        https.route("/api/tablet/backup") { _, body, token ->
            val venue = website.tokens[token] ?: return@route 401 to JSONObject().put("error", "Sign in again.")
            val call = https.json(body)
            val revision = revisions[venue] ?: 0L
            val reply = JSONObject().put("", true).put("venue", venue).put("revision", revision)
            val id = call.optString("id")
            val url = "${https.origin}/storage/v1/object/backups/$venue/$id"
            when (call.getString("action")) {
                "status" -> 200 to reply.put("backup", backups[venue] ?: JSONObject.NULL)
                "prepare" -> when {
                    backups[venue]?.getString("id") == id -> 200 to reply.put("committed", true)
                    call.getLong("base") != revision -> 409 to JSONObject().put("error", "The account backup changed.")
                    else -> { prepared[id] = call; 200 to reply.put("url", url) }
                }
                else -> {
                    val upload = prepared[id]
                    if (upload == null || files[url]?.size != upload.getInt("bytes")) 409 to JSONObject().put("error", "Upload the backup first.")
                    else {
                        revisions[venue] = revision + 1
                        backups[venue] = JSONObject(upload, arrayOf("id", "bytes", "digest", "key")).put("url", url)
                        200 to reply.put("revision", revision + 1)
                    }
                }
            }
        }
        https.route("/storage/v1/object/") { exchange, body, _ ->
            val url = https.origin + exchange.requestURI.path
            if (exchange.requestMethod == "PUT") { files[url] = body; 200 to null } else files[url]?.let { 200 to it } ?: (404 to null)
        }
    }
}
