/*
 * Builds, checks and updates single-elimination tournament brackets kept as JSON, with a
 * "tournament" header and a flat "matches" array keyed by round_number and bracket_position.
 * create runs validate on the chosen settings and lays out every round at once, seeding only round
 * 1. advance then moves each winner into the next round's slot and recomputes state, can_edit and
 * can_play for every match. validateSaved rechecks a restored backup against the given member
 * numbers and table ids. Each rule uses require, so a broken rule raises IllegalArgumentException
 * with a message meant for the user.
 */
package com.mivivex.tabletqueue.club

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object ClubTournamentRules {
  @Throws(JSONException::class)
  fun validateSaved(
    saved: ClubTournament,
    members: Set<Long>,
    tables: Set<String>
  ) {
    val detail = saved.detail()
    val tournament = detail.getJSONObject("tournament")
    val matches = detail.getJSONArray("matches").objects()
    val players = tournament.getInt("player_count")
    val rounds = tournament.getInt("total_rounds")
    require(
      saved.id > 0 && tournament.getLong("id") == saved.id &&
        tournament.getString("name").trim().length in 1..60 &&
        detail.getLong("revision") > 0
    ) { "Backup has an invalid club tournament." }
    // For 8 players, rounds must be 3 (the trailing zero bits of 8) and there must be exactly 7
    // matches, each with a distinct id.
    require(
      players in listOf(2, 4, 8, 16, 32) &&
        rounds == players.countTrailingZeroBits() &&
        matches.size == players - 1 && matches.map { it.getLong("id") }.distinct().size == matches.size
    ) { "Backup has an invalid tournament bracket." }
    for (round in 1..rounds) {
      val positions = matches
        .filter { it.getInt("round_number") == round }
        .map { it.getInt("bracket_position") }
      // Round r must hold positions 0 up to (players shr r) - 1 with no gaps or repeats; with 8
      // players, round 2 needs exactly positions 0 and 1.
      require(positions.sorted() == (0 until (players shr round)).toList()) {
        "Backup has invalid tournament positions."
      }
    }
    matches.forEach { match ->
      val player1 = match.getLong("player1_number")
      val player2 = match.getLong("player2_number")
      val winner = match.optLong("winner_number")
      // A player number of 0 marks an empty slot and passes the member check; the winner must be 0
      // or one of the two players.
      require(
        (player1 == 0L || player1 in members) &&
          (player2 == 0L || player2 in members) &&
          (player1 == 0L || player1 != player2) &&
          winner in listOf(0L, player1, player2)
      ) { "Backup has invalid tournament players." }
      require(
        match.getInt("frames_to_win") in 1..50 &&
          match.getInt("frames1") in 0..50 &&
          match.getInt("frames2") in 0..50 &&
          match.optString("state") in
          listOf("pending", "ready", "assigning", "live", "in_progress", "paused", "completed")
      ) { "Backup has invalid tournament results." }
      // A blank or missing table_id means no table is assigned; any other value must be one of the
      // given tables.
      require(
        match.optString("table_id").isBlank() ||
          match.getString("table_id") in tables
      ) { "Backup has an invalid tournament table assignment." }
    }
  }

  /**
   * Returns a new detail object without storing it; the tournament id is written as 0.
   */
  @Throws(JSONException::class)
  fun create(
    name: String,
    members: List<Long>,
    sets: Int,
    finalSets: Int,
    roster: List<ClubPlayer>,
    now: Long
  ): JSONObject {
    validate(name, members, sets, finalSets, roster)
    // After validate, members.size is a power of two, so its trailing zero bits give the round
    // count: 16 players gives 4 rounds.
    val rounds = members.size.countTrailingZeroBits()
    val matches = JSONArray()
    for (round in 1..rounds) {
      repeat(members.size shr round) { index ->
        val player1 = if (round == 1) members[index * 2] else 0L
        val player2 = if (round == 1) members[index * 2 + 1] else 0L
        // Ids are round*100+index+1, so round 2 position 1 gets 202. frames_to_win is a majority
        // of the best-of count: best of 5 needs 3, and the last round uses finalSets instead of
        // sets.
        matches.put(
          JSONObject()
            .put("id", round * 100L + index + 1L)
            .put("round_number", round)
            .put("bracket_position", index)
            .put("player1_number", player1)
            .put("player2_number", player2)
            .put("player1_name", roster.firstOrNull { it.number == player1 }?.name.orEmpty())
            .put("player2_name", roster.firstOrNull { it.number == player2 }?.name.orEmpty())
            .put("state", if (round == 1) "ready" else "pending")
            .put("frames1", 0)
            .put("frames2", 0)
            .put("frames_to_win", (if (round == rounds) finalSets else sets) / 2 + 1)
            .put("winner_number", 0)
            .put("can_edit", true)
            .put("can_play", round == 1)
        )
      }
    }
    // The creation time is also used as the first revision number.
    return JSONObject()
      .put("editor_version", 3)
      .put("revision", now)
      .put(
        "tournament",
        JSONObject()
          .put("id", 0)
          .put("name", name.trim())
          .put("status", "in_progress")
          .put("player_count", members.size)
          .put("total_rounds", rounds)
          .put("sets_total", sets)
          .put("sets_to_win", sets / 2 + 1)
          .put("final_sets_total", finalSets)
      )
      .put("matches", matches)
  }

  fun validate(
    name: String,
    members: List<Long>,
    sets: Int,
    finalSets: Int,
    roster: List<ClubPlayer>
  ) {
    require(name.trim().length in 1..60) { "Use a tournament name between 1 and 60 characters." }
    // The sizes allowed here are the same bracket sizes validateSaved accepts; repeated numbers
    // and archived players are refused.
    require(
      members.size in listOf(2, 4, 8, 16, 32) &&
        members.distinct().size == members.size &&
        members.all { player -> roster.any { it.number == player && !it.archived } }
    ) { "Assign a different active player to every opening slot." }
    // Odd counts mean a best-of always ends with a single majority winner.
    require(
      sets in 1..99 && sets % 2 == 1 &&
        finalSets in 1..99 && finalSets % 2 == 1
    ) { "Choose valid odd best-of frame counts." }
  }

  /**
   * Changes detail in place. Decided matches are handled in round order, so a winner is seated in
   * a round before that round's own results are carried forward.
   */
  @Throws(JSONException::class)
  fun advance(detail: JSONObject, roster: List<ClubPlayer>) {
    val matches = detail.getJSONArray("matches").objects()
    val tournament = detail.getJSONObject("tournament")
    val finalRound = tournament.getInt("total_rounds")
    matches
      .filter { it.optLong("winner_number") > 0L }
      .sortedBy { it.getInt("round_number") }
      .forEach { completed ->
        val round = completed.getInt("round_number")
        val position = completed.getInt("bracket_position")
        val winner = completed.getLong("winner_number")
        // A decided final has no next match, so it marks the tournament completed and records the
        // champion.
        if (round == finalRound) {
          tournament.put("status", "completed").put("champion_number", winner)
          return@forEach
        }
        // Positions p and p+1 (p even) feed position p/2 of the next round; for example, position
        // 3 in round 1 feeds round 2 position 1 as player 2.
        val next = matches.first {
          it.getInt("round_number") == round + 1 &&
            it.getInt("bracket_position") == position / 2
        }
        val slot = if (position % 2 == 0) 1 else 2
        val existing = next.optLong("player${slot}_number")
        // Running advance again is harmless when the same winner is already seated, but a
        // different player in that slot stops the run.
        require(existing in listOf(0L, winner)) { "A completed bracket result cannot be replaced." }
        next.put("player${slot}_number", winner)
          .put("player${slot}_name", roster.firstOrNull { it.number == winner }?.name.orEmpty())
      }
    // Gives the lowest round that still has an undecided match; only matches in that round get
    // can_play.
    val nextRound = matches.filter { it.optLong("winner_number") == 0L }
      .minOfOrNull { it.getInt("round_number") }
    matches.forEach { match ->
      val assigned = match.optString("table_id").isNotBlank()
      val completed = match.optLong("winner_number") > 0L
      val ready = match.optLong("player1_number") > 0L && match.optLong("player2_number") > 0L
      // Matches that have a table or a winner keep their stored state.
      if (!assigned && !completed) {
        match.put("state", if (ready) "ready" else "pending")
      }
      // Editing is open only before a table is assigned and before any frame is scored.
      match.put("can_edit", !assigned && !completed && match.optInt("frames1") == 0 && match.optInt("frames2") == 0)
        .put("can_play", !completed && ready && match.getInt("round_number") == nextRound)
    }
  }
}
