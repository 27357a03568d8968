/*
 * Turns a ClubSnapshot into JSON arrays for a web payload: one row per non-archived player with
 * loyalty and per-table stats, one row per game, and a single metadata object with preferences,
 * tables and table activity. chunks builds the row lists, then split packs players and games into
 * size-limited arrays tagged with their kind, and the one "meta" chunk comes last. The photo
 * function passed to chunks rewrites each player's photo value. thumbnail has that (String?) ->
 * String? shape and shrinks a data-URL image to a small JPEG, or returns null.
 */
package com.mivivex.tabletqueue.club

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import org.json.JSONArray
import org.json.JSONObject
import java.io.ByteArrayOutputStream

internal object ClubWebPayload {
    // Builds the web payload as "players", "games" and "meta" chunks.
    fun chunks(club: ClubSnapshot, photo: (String?) -> String? = { it }): List<Pair<String, JSONArray>> {
        // Connected tables come first, then any table seen only in games, so tables that were
        // removed but still have history keep a row; distinct keeps each id's first position.
        val tableIds = (club.tables.map { it.id } + club.games.map { it.tableId }).distinct()
        // Archived players get no row but still count in totalPlayers and still supply names for
        // game rows.
        val players = club.players.filter { !it.archived }
        val playerRows = players.map { player ->
            val rewards = club.rewards.filter { it.member == player.number }
            JSONObject().put("number", player.number).put("name", player.name)
                .put("photo", photo(player.photo) ?: JSONObject.NULL).put("stats", club.stats(player.number).publicStatsJson())
                .put("stamps", player.stamps).put("target", club.target).put("currency", club.preferences.currencyCode)
                .put("earningRule", "loser").put("loyaltyMode", "wallet")
                .put("walletHeld", rewards.filter { it.status == "assigned" }.sumOf { it.points })
                .put("pointsRedeemed", rewards.filter { it.status == "redeemed" }.sumOf { it.points })
                .put("loyaltyZone", club.preferences.zone)
                .put("progressCents", player.spendCents)
                .put("expiresAt", SpendingLoyalty.deadline(player.cycleStarted, club.preferences.expiryDays))
                .put("expiryDays", club.preferences.expiryDays)
                .put("available", rewards.count { it.status == "available" })
                .put("reserved", rewards.count { it.status == "reserved" }).put("assigned", rewards.count { it.status == "assigned" })
                .put("redeemed", rewards.count { it.status == "redeemed" })
                .put("loyaltySince", club.loyaltySince)
                .put("tables", JSONArray(tableIds.map { tableId ->
                    val tableStats = club.stats(player.number, tableId)
                    JSONObject().put("id", tableId).put("name", tableName(club, tableId))
                        .put("stats", tableStats.publicStatsJson())
                        .put("loyaltyCents", club.games.filter { it.tableId == tableId && it.isRegular && it.ended >= club.loyaltySince }.sumOf {
                            if (it.p1 == player.number) it.spent1 else if (it.p2 == player.number) it.spent2 else 0L
                        })
                        .put("paidGames", club.games.count { it.tableId == tableId && it.isRegular && it.ended >= club.loyaltySince && ((it.p1 == player.number && it.spent1 > 0) || (it.p2 == player.number && it.spent2 > 0)) })
                }))
        }

        // Names include archived players; a number missing from the map falls back to "Player #n".
        val playerNames = club.players.associate { it.number to it.name }
        val gameRows = club.games.map {
            // The key joins table id and frame, for example "t1:7".
            JSONObject().put("key", "${it.tableId}:${it.frame}").put("tableId", it.tableId).put("p1", it.p1)
                .put("p2", it.p2).put("name1", playerNames[it.p1] ?: "Player #${it.p1}").put("name2", playerNames[it.p2] ?: "Player #${it.p2}")
                .put("score1", it.score1).put("score2", it.score2).put("winner", it.winner).put("draw", it.draw)
                .put("started", it.started).put("ended", it.ended).put("chargeUnknown", it.chargeUnknown)
                .put("payer", it.payer).put("points1", it.points1).put("points2", it.points2)
                .put("feeCents", it.feeCents ?: JSONObject.NULL).put("promo", it.promo)
                .put("duration", it.duration).put("free1", it.free1).put("free2", it.free2)
                .put("mode", if (it.isTournament) "tournament" else "quick").put("adjustedAt", it.adjustedAt)
                .put("size", it.size)
        }

        // Only "en" and "fr" are passed on; anything else falls back to "en".
        val preferenceLanguage = club.preferences.language.takeIf { it == "en" || it == "fr" } ?: "en"
        // tableActivity below keeps only entries for connected tables, and reports running as
        // "running" and anything else as "available".
        val metadata = JSONObject().put("recoveryIncomplete", club.legacyRecovery)
            .put("preferences", JSONObject().put("start", club.preferences.start)
                .put("end", club.preferences.end).put("zone", club.preferences.zone)
                .put("country", club.preferences.country)
                .put("currency", club.preferences.currencyCode)
                .put("fee10", club.preferences.fee10).put("fee12", club.preferences.fee12)
                .put("language", preferenceLanguage)
                .put("expiryDays", club.preferences.expiryDays))
            .put("totalPlayers", club.players.size)
            .put("tables", JSONArray(tableIds.map { tableId ->
                JSONObject().put("id", tableId).put("name", tableName(club, tableId))
                    .put("connected", club.tables.any { it.id == tableId })
                    .apply {
                        // Price and promo fields are added only for connected tables; a removed
                        // table carries just id, name and connected set to false.
                        club.tables.firstOrNull { it.id == tableId }?.let { table ->
                            put("regularPrice", table.regularPrice ?: JSONObject.NULL)
                            put("promoPrice", table.promoPrice ?: JSONObject.NULL)
                            put("promoEnabled", table.promoEnabled)
                            put("promoSchedule", table.promoSchedule?.json() ?: JSONObject.NULL)
                        }
                    }
            }))
            .put("tableActivity", JSONArray(club.tableActivity
                .filter { activity -> club.tables.any { it.id == activity.tableId } }
                .map { activity ->
                JSONObject().put("tableId", activity.tableId)
                    .put("status", if (activity.running) "running" else "available")
                    .put("changedAt", activity.changedAt)
                }))

        // All player chunks come first, then game chunks, then one meta chunk. A kind with no
        // records yields no chunk, but meta is always present.
        return split("players", playerRows) + split("games", gameRows) + listOf("meta" to JSONArray().put(metadata))
    }

    /**
     * The name comes from historyTables even for connected tables; an id missing there is shown as
     * "Removed table".
     */
    private fun tableName(club: ClubSnapshot, tableId: String) =
        club.historyTables.firstOrNull { it.id == tableId }?.name ?: "Removed table"

    private fun PlayerStats.publicStatsJson() = JSONObject().put("played", played).put("wins", wins)
        .put("losses", losses).put("draws", draws).put("maxBreak", maxBreak)

    // Groups records into arrays of at most 500 entries and about 700,000 bytes each.
    private fun split(kind: String, records: List<JSONObject>): List<Pair<String, JSONArray>> {
        val output = mutableListOf<Pair<String, JSONArray>>()
        var current = JSONArray()
        // Starts at 2 for the array brackets, and each record adds its UTF-8 length plus 1 for a
        // separator.
        var bytes = 2
        for (record in records) {
            val size = record.toString().toByteArray(Charsets.UTF_8).size + 1
            // A single record of 700,000 bytes or more throws IllegalArgumentException, which
            // aborts the whole chunks call.
            require(size < 700_000) { "A player or game record is too large to publish." }
            // The current array is closed before adding the record. For example, 699,000 bytes
            // plus a 1,500-byte record starts a new array, and so does a 501st record.
            if (bytes + size > 700_000 || current.length() >= 500) {
                output += kind to current
                current = JSONArray()
                bytes = 2
            }
            current.put(record)
            bytes += size
        }
        // Flushes the last partial array; an empty input gives an empty list.
        if (current.length() > 0) output += kind to current
        return output
    }

    fun thumbnail(raw: String?): String? {
        // Null, anything not starting with "data:image/", and strings over 2,000,000 characters
        // all give null.
        if (raw?.startsWith("data:image/") != true || raw.length > 2_000_000) return null
        val source = runCatching {
            // Decodes the text after the first comma; a Base64 error is caught by runCatching, and
            // an undecodable image gives a null bitmap, so both return null.
            val bytes = Base64.decode(raw.substringAfter(","), Base64.DEFAULT)
            BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        }.getOrNull() ?: return null
        try {
            // Shrinks the longer side to 256 and never enlarges: 1024x512 gives scale 0.25 and
            // 256x128, while 100x50 stays as it is.
            val scale = minOf(1f, 256f / maxOf(source.width, source.height))
            val scaled = Bitmap.createScaledBitmap(source, (source.width * scale).toInt().coerceAtLeast(1),
                (source.height * scale).toInt().coerceAtLeast(1), true)
            try {
                val output = ByteArrayOutputStream()
                // Re-encodes as JPEG at quality 70.
                scaled.compress(Bitmap.CompressFormat.JPEG, 70, output)
                val value = "data:image/jpeg;base64," + Base64.encodeToString(output.toByteArray(), Base64.NO_WRAP)
                // A result longer than 180,000 characters is dropped as null.
                return value.takeIf { it.length <= 180_000 }
            } finally {
                // createScaledBitmap can return the source itself when the size is unchanged, so
                // only a distinct copy is recycled here; the source is recycled in the outer
                // finally.
                if (scaled !== source) scaled.recycle()
            }
        } finally {
            source.recycle()
        }
    }
}
