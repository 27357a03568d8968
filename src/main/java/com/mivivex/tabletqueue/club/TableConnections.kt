/*
 * Keeps the tablet's links to paired TV tables working. Pairing finds a TV by its code, checks its
 * health report, saves the table and sends the venue pairing. Ordinary requests go through a
 * client that first refreshes the TV's endpoint and, on a network, argument or 401/403 failure,
 * forces rediscovery before retrying. Endpoint changes for one table run under that table's mutex,
 * and every network call goes through the replaceable transport function. Lookups through
 * current() prefer the stored table over the copy the caller passed in.
 */
package com.mivivex.tabletqueue.club

import com.mivivex.club.TableRouting
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.json.JSONObject
import java.io.IOException
import java.util.UUID
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap

/**
 * The default transport builds a new TableClient for each call, using the store's venue id and
 * secret.
 */
class TableConnections(
    private val store: ClubStore,
    private val discovery: TvLocator,
    internal val transport: suspend (ClubTable, String, JSONObject?) -> JSONObject =
        { table, route, body -> TableClient(table, store.venueId, store.secret).request(route, body) },
) {
    // Holds one Mutex per table id, created on first use and never removed.
    private val locks = ConcurrentHashMap<String, Mutex>()

    // Returns the stored copy when one exists, so a stale argument still uses the latest host,
    // port and code; an unsaved table is returned as passed.
    internal fun current(table: ClubTable) = store.table(table.id) ?: table

    fun client(table: ClubTable) = object : TableApi {
        override suspend fun request(path: String, body: JSONObject?): JSONObject {
            // A non-forced relocate returns the saved table unless discovery gives exactly one
            // match whose host, port or code differs.
            val first = relocate(current(table), force = false)
            return try {
                transport(first, path, body)
            } catch (error: CancellationException) {
                // Rethrowing cancellation stops a cancelled coroutine from being handled as a
                // connection failure.
                throw error
            } catch (error: Exception) {
                val recoverable = error is IOException ||
                    error is IllegalArgumentException ||
                    (error is TableApiException && error.status in listOf(401, 403))
                if (!recoverable) throw error
                // The forced relocate runs before the body check, so a request with a body may
                // still update the stored endpoint for later calls before its error is rethrown.
                val second = relocate(current(table), force = true)
                // Only requests without a body are retried against the relocated TV.
                if (body != null) throw error
                transport(second, path, null)
            }
        }
    }

    suspend fun pair(
        existing: ClubTable?,
        name: String,
        rawCode: String,
        allowNew: Boolean = true,
        gameFee: Long? = null,
    ): ClubTable {
        val cleanName = name.trim()
        require(cleanName.length in 1..40) { "Enter a table name (up to 40 characters)." }
        require(gameFee == null || gameFee in 0..100_000_000) { "Enter a valid game fee with up to two decimals." }
        val code = TvDiscovery.normalizeCode(rawCode)
        require(code.isNotBlank()) { "Enter the pair code shown on the TV." }
        // A table passed in for re-pairing must still be stored; otherwise error() throws.
        val stored = existing?.let { retained -> store.table(retained.id) ?: error("This table no longer exists.") }
        // Re-pairing narrows discovery to the stored device, and a new pairing passes an empty
        // device.
        val targetDevice = stored?.device.orEmpty()
        val matches = discovery.find(code, targetDevice)
        require(matches.isNotEmpty()) { "TV not found. Open its scoreboard app and connect both devices to the same local network." }
        require(matches.size == 1) { "More than one TV uses this code. Change the pairing code on one TV and try again." }
        val match = matches.single()
        // For a new pairing, a retained table for the same device is reused with its id, cursor
        // and prices.
        val target = stored ?: store.retainedTableForDevice(match.device)
        // A retained table counts as reused only if it is not marked removed; otherwise allowNew
        // must be true.
        val reused = target != null && !store.isTableRemoved(target.id)
        require(reused || allowNew) { "Your package table limit has been reached. Upgrade to add another table." }
        val clubId = target?.id ?: UUID.randomUUID().toString()
        // The cursor carries over from the target or starts at 0, and the fee falls back to the
        // target's regular price.
        var table = ClubTable(clubId, cleanName, match.device, match.host, match.port, code, target?.cursor ?: 0L, regularPrice = gameFee ?: target?.regularPrice)
        target?.let { TableRouting.verify(it.device, table.device) }
        // Rejects the pairing if any other saved table id already holds this TV's device.
        store.snapshot().tables.forEach { saved ->
            if (saved.device == table.device && saved.id != table.id) {
                throw IllegalArgumentException("This TV is already paired to another table.")
            }
        }
        val health = transport(table, "/health", null)
        val reportedDevice = health.getString("device_id")
        TableRouting.verify(table.device, reportedDevice)
        require(health.optInt("player_pairing_version") >= 1) { "Install the updated CalteVio TV app before pairing." }
        val reportedTableId = health.optString("table_id")
        // A new table adopts the id the TV already reports, unless that id is taken locally.
        if (target == null && runCatching { UUID.fromString(reportedTableId) }.isSuccess && store.table(reportedTableId) == null) {
            table = table.copy(id = reportedTableId)
        }
        // The table is saved before the pair request, so it stays stored even if a later transport
        // call throws.
        store.saveTable(table)
        if (gameFee != null) store.saveTablePricing(table.id, gameFee, target?.promoPrice, target?.promoEnabled == true, target?.promoSchedule)
        val request = store.pairingRequest(table)
        val pair = JSONObject().put("venue_id", store.venueId)
            .put("table_id", table.id).put("secret", store.secret)
            .put("table_name", table.name).put("request", request)
        store.finishPairing(table, transport(table, "/venue/pair", pair))
        transport(table, "/venue/state", null)
        // Returns the stored copy, which finishPairing may have changed.
        return current(table)
    }

    // Looks the table's TV up again and, if its endpoint changed, verifies and stores the new one.
    internal suspend fun relocate(table: ClubTable, force: Boolean): ClubTable {
        locks.getOrPut(table.id) { Mutex() }.withLock {
            val saved = current(table)
            // A forced call uses find, while a normal call only asks discovery.current.
            val matches = if (force) discovery.find("", saved.device) else discovery.current("", saved.device)
            // Zero matches or several matches both keep the saved endpoint.
            val match = matches.singleOrNull() ?: return saved
            TableRouting.verify(saved.device, match.device)
            // If host, port and code all match, a normal call returns at once, but a forced call
            // re-verifies the same endpoint.
            if (!force && match.host == saved.host && match.port == saved.port && match.code == saved.code) return saved
            val updated = saved.copy(host = match.host, port = match.port, code = match.code)
            return try {
                val health = verify(updated)
                // A TV that reports no venue is bound to this venue before its state is fetched.
                if (health.optString("venue_id").isBlank()) bind(updated)
                transport(updated, "/venue/state", null)
                // The new endpoint is stored only after health, bind and state all succeed; any
                // other exception returns the saved table unchanged.
                store.updateTableEndpoint(saved, updated.host, updated.port, updated.code)
                current(saved)
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
                saved
            }
        }
    }

    private suspend fun bind(table: ClubTable) {
        transport(
            table,
            "/venue/bind",
            JSONObject()
                .put("venue_id", store.venueId)
                .put("table_id", table.id)
                .put("secret", store.secret)
                .put("table_name", table.name),
        )
    }

    private suspend fun verify(table: ClubTable): JSONObject {
        val health = transport(table, "/health", null)
        TableRouting.verify(table.device, health.getString("device_id"))
        require(health.optInt("protocol") >= TableRouting.PROTOCOL) { "Install the updated TV scoreboard APK before connecting this table." }
        val reportedVenue = health.optString("venue_id")
        // A blank venue_id means the TV is unclaimed and is accepted; otherwise TableRouting must
        // authorize this venue and table.
        if (reportedVenue.isNotBlank() && !TableRouting.authorize(
                reportedVenue,
                health.optString("table_id"),
                store.venueId,
                table.id,
            )
        ) {
            throw IllegalArgumentException("This TV belongs to another table or tablet. Release its club connection in TV Settings first.")
        }
        return health
    }

    // Uses the same relocate-and-retry path as client().
    suspend fun licenseRequest(table: ClubTable, path: String, body: JSONObject? = null): JSONObject = client(table).request(path, body)

    // Unlike client(), this path skips health checks and binding, retries requests that have a
    // body, and does not retry on IllegalArgumentException.
    suspend fun recoveryRequest(table: ClubTable, path: String, body: JSONObject? = null): JSONObject {
        val saved = current(table)
        val discovered = discovery.current("", saved.device).singleOrNull()?.let {
            saved.copy(host = it.host, port = it.port, code = it.code)
        } ?: saved
        return try {
            requestAt(path, body, table, discovered)
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            if (
                error !is IOException &&
                !(error is TableApiException && error.status in listOf(401, 403))
            ) throw error
            // Retries only when a fresh scan finds exactly one TV for the device; otherwise the
            // first error is rethrown.
            val reachable = discovery.find("", saved.device).singleOrNull() ?: throw error
            requestAt(path, body, table, saved.copy(host = reachable.host, port = reachable.port, code = reachable.code))
        }
    }

    private suspend fun requestAt(route: String, body: JSONObject?, original: ClubTable, target: ClubTable): JSONObject {
        val response = transport(target, route, body)
        // After a successful response, the endpoint is stored only if the table still exists.
        if (store.table(original.id) != null) store.updateTableEndpoint(original, target.host, target.port, target.code)
        return response
    }
}
