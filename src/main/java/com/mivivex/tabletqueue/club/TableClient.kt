/*
 * Sends one JSON request to a table's TV over HTTP on the IO dispatcher and returns the parsed
 * reply. A non-null body makes it a POST, and the pairing, venue, table and secret headers go on
 * every request. When the table has a device id, the reply's device id from the header, and from
 * the JSON if present, goes to TableRouting.verify. Failed statuses and unparsable bodies throw
 * TableApiException, and timeouts throw IOException.
 */
package com.mivivex.tabletqueue.club

import android.util.Log
import com.mivivex.club.TableRouting
import java.io.IOException
import java.net.HttpURLConnection
import java.net.SocketTimeoutException
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

private const val CONNECT_TIMEOUT_MS = 3_500
private const val READ_TIMEOUT_MS = 6_000

class TableClient(
    private val table: ClubTable,
    private val venue: String,
    private val secret: String,
) : TableApi {
    override suspend fun request(path: String, body: JSONObject?): JSONObject = withContext(Dispatchers.IO) {
        // Only absolute paths without traversal segments are sent to the TV.
        require(path.startsWith("/") && !path.contains(".."))
        val connection = URL("http", table.host, table.port, path).openConnection() as HttpURLConnection
        try {
            // Redirects are not followed, so a 3xx status falls outside 200..299 and is reported
            // as a failure.
            connection.instanceFollowRedirects = false
            connection.connectTimeout = CONNECT_TIMEOUT_MS
            connection.readTimeout = READ_TIMEOUT_MS
            connection.requestMethod = if (body == null) "GET" else "POST"
            connection.setRequestProperty("Connection", "close")
            connection.setRequestProperty("X-Mivivex-Pair-Code", table.code)
            if (table.device.isNotBlank()) connection.setRequestProperty("X-Mivivex-Device-Id", table.device)
            connection.setRequestProperty("X-Mivivex-Venue-Id", venue)
            connection.setRequestProperty("X-Mivivex-Table-Id", table.id)
            connection.setRequestProperty("X-Mivivex-Venue-Secret", secret)
            if (body != null) {
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                connection.outputStream.use { stream ->
                    stream.write(body.toString().toByteArray(Charsets.UTF_8))
                }
            }

            // Reading responseCode completes the exchange up to the headers, so the status and
            // header checks below have data.
            val status = connection.responseCode
            if (table.device.isNotBlank()) {
                TableRouting.verify(table.device, connection.getHeaderField("X-Mivivex-Device-Id").orEmpty())
            }
            // 2xx bodies come from inputStream and other statuses from errorStream; a null stream
            // gives null text, which becomes an empty string and then fails parsing.
            val text = (if (status in 200..299) connection.inputStream else connection.errorStream)
                ?.bufferedReader(Charsets.UTF_8)
                ?.use { it.readText() }
            // Empty or non-object bodies fail here even for error statuses, so a 500 with a
            // plain-text body reports this message instead of its own.
            val json = runCatching { JSONObject(text.orEmpty()) }.getOrElse {
                throw TableApiException(status, "The TV returned an invalid response. Update its scoreboard app.")
            }
            if (status !in 200..299) {
                throw TableApiException(status, json.optString("error", "TV request failed ($status)."))
            }
            if (json.has("device_id") && table.device.isNotBlank()) {
                TableRouting.verify(table.device, json.getString("device_id"))
            }
            json
        } catch (e: SocketTimeoutException) {
            Log.w("TableClient", "TV request timed out: ${table.device} at ${table.host}:${table.port}$path", e)
            throw IOException("TV connection timed out. Keep its scoreboard app open and check that the local network allows devices to communicate.", e)
        } finally {
            // Runs after success, a thrown exception or a timeout alike.
            connection.disconnect()
        }
    }
}
