package com.mivivex.tabletqueue.club

import org.json.JSONArray

/** Identifies a notice by its device and frame, encoded as a JSON array string. */
fun breakRecordKey(device: String, frame: String): String =
    JSONArray(listOf(device, frame)).toString()

/**
 * Derives the current break record per table from non-removed frames that have a score.
 * Records whose key is hidden, or whose game id is not above the device's baseline, are dropped;
 * the rest are returned newest first.
 */
fun currentBreakRecords(
    games: List<ClubGame>,
    baseline: Map<String, Long>,
    hidden: Set<String>
): List<BreakRecordNotice> {
    val high = mutableMapOf<String, BreakRecordNotice>()
    // A fixed order makes the result independent of input order.
    val ordered = games.asSequence()
        .filter { it.removedAt == 0L && (it.score1 != 0 || it.score2 != 0) }
        .sortedWith(compareBy<ClubGame> { it.ended }.thenBy { it.started }.thenBy { it.id }.thenBy { it.device })
    for (game in ordered) {
        val current = high[game.tableId]?.maxBreak ?: 0
        val candidate = maxOf(game.break1, game.break2)
        // Strictly higher: ties keep the earlier frame, and zero breaks never become records.
        if (candidate > current) {
            // Lists both players on a shared top break; distinct collapses a player on both sides.
            val members = listOf(game.p1 to game.break1, game.p2 to game.break2)
                .filter { it.second == candidate }
                .map { it.first }
                .distinct()
            high[game.tableId] = BreakRecordNotice(
                device = game.device,
                frame = game.frame,
                tableId = game.tableId,
                members = members,
                maxBreak = candidate,
                previous = current,
                ended = game.ended,
                gameId = game.id
            )
        }
    }
    // Filtering after the scan drops a hidden record rather than restoring the one it beat.
    return high.values
        .filter { notice -> notice.key !in hidden && notice.gameId > (baseline[notice.device] ?: 0L) }
        .sortedByDescending { it.ended }
}
