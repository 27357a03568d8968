/*
 * Holds one snapshot of a table's scoreboard as reported in JSON, with an offline default and a
 * parser that fills it from a response object.
 */
package com.mivivex.tabletqueue.club

import org.json.JSONObject

/**
 * Defaults describe a table that has not been reached: online false, empty frame, no players,
 * quick mode, 12ft size and one set to win.
 */
data class TableState(
    val online: Boolean = false, val error: String? = null, val checkedAt: Long = 0, val frame: String = "", val active: Boolean = false,
    val ready: Boolean = false, val mode: String = "quick", val p1: Long = 0, val p2: Long = 0, val name1: String = "", val name2: String = "",
    val score1: Int = 0, val score2: Int = 0, val elapsed: Long = 0, val highBreak: Int = 0, val queue: List<Long> = emptyList(),
    val size: String = "12ft", val sets1: Int = 0, val sets2: Int = 0, val setsToWin: Int = 1,
    val playersRevision: Long = 0, val canReplacePlayers: Boolean = false, val tournamentId: Long = 0,
    val tournamentMatchId: Long = 0, val tournamentControlVersion: Int = 0, val started: Long = 0,
) {
    companion object {
        /**
         * Marks the state online and stamps checkedAt with the device clock, not a server time.
         * Only frame_id is required, because getString throws JSONException when it is missing.
         * Every other key falls back to its opt default, so a reply without sets_to_win yields
         * setsToWin 1, not 0.
         */
        fun from(j: JSONObject) = TableState(true, checkedAt = System.currentTimeMillis(), frame = j.getString("frame_id"),
            active = j.optBoolean("is_active"), ready = j.optBoolean("scoreboard_ready"), mode = j.optString("mode", "quick"),
            p1 = j.optLong("player1_number"), p2 = j.optLong("player2_number"), name1 = j.optString("player1_name"),
            name2 = j.optString("player2_name"), score1 = j.optInt("player1_score"), score2 = j.optInt("player2_score"),
            elapsed = j.optLong("elapsed_seconds"), highBreak = j.optInt("highest_break"),
            queue = j.optJSONArray("queue").longs(), size = j.optString("table_size", "12ft"),
            sets1 = j.optInt("sets1"), sets2 = j.optInt("sets2"), setsToWin = j.optInt("sets_to_win", 1),
            playersRevision = j.optLong("players_revision", 0L),
            canReplacePlayers = j.optBoolean("can_replace_players"),
            tournamentId = j.optLong("tournament_id"), tournamentMatchId = j.optLong("tournament_match_id"),
            tournamentControlVersion = j.optInt("tournament_control_version"), started = j.optLong("started_at"))
    }
}
