/*
 * Creates or edits a club tournament inside a database call. It first regenerates the bracket from
 * the form values with ClubTournamentRules.create, then either inserts it as a new row or
 * reconciles it with the stored one. Edits are checked against the stored revision. A changed
 * player count replaces the whole bracket, but only while every stored match is still editable.
 * Otherwise round-one pairings and frame targets are copied onto the stored matches and the
 * tournament settings are updated, then ClubTournamentRules.advance recomputes the stored bracket
 * before ClubStore.writeTournament saves it.
 */
package com.mivivex.tabletqueue.club

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase

internal class SaveClubTournament(
    private val name: String,
    private val members: List<Long>,
    private val sets: Int,
    private val finalSets: Int,
    private val store: ClubStore,
    private val id: Long?,
    private val revision: Long?,
) : (SQLiteDatabase) -> Long? {
    override fun invoke(db: SQLiteDatabase): Long? {
        val generated = ClubTournamentRules.create(
            name,
            members,
            sets,
            finalSets,
            store.directory(),
            System.currentTimeMillis(),
        )
        if (id == null) {
            val values = ContentValues().apply {
                put("data", generated.toString())
            }
            // The row is inserted with the generated JSON first so the database assigns the id.
            // That id is then put into the tournament object before writeTournament stores it
            // under the same id.
            val inserted = db.insertOrThrow("club_tournaments", null, values)
            generated.getJSONObject("tournament").put("id", inserted)
            store.writeTournament(db, inserted, generated)
            return inserted
        }

        val current = store.clubTournament(id)
        // A null revision never equals the stored one, so an edit needs the revision that was read
        // when the editor opened.
        require(current.getLong("revision") == revision) {
            "The bracket changed. Open the editor again."
        }
        val currentMatches = current.getJSONArray("matches").objects()
        val unchangedStructure = currentMatches.all { it.optBoolean("can_edit") }
        val oldPlayers = current.getJSONObject("tournament").getInt("player_count")
        if (oldPlayers != members.size) {
            require(unchangedStructure) {
                "The participant count is locked after a match starts."
            }
            generated.getJSONObject("tournament").put("id", id)
            store.writeTournament(db, id, generated)
            return id
        }

        val newMatches = generated.getJSONArray("matches").objects()
        currentMatches.forEach { old ->
            val edited = newMatches.first { it.getLong("id") == old.getLong("id") }
            if (old.getInt("round_number") == 1) {
                val samePairing =
                    old.getLong("player1_number") == edited.getLong("player1_number") &&
                        old.getLong("player2_number") == edited.getLong("player2_number")
                require(samePairing || old.optBoolean("can_edit")) {
                    "Started and completed matches keep their players."
                }
                if (!samePairing) {
                    listOf(
                        "player1_number", "player2_number", "player1_name", "player2_name",
                    ).forEach { key -> old.put(key, edited.get(key)) }
                }
            }
            if (old.optBoolean("can_edit")) {
                old.put("frames_to_win", edited.getInt("frames_to_win"))
            }
        }
        current.getJSONObject("tournament")
            .put("name", name.trim())
            .put("sets_total", sets)
            .put("sets_to_win", sets / 2 + 1)
            .put("final_sets_total", finalSets)
        ClubTournamentRules.advance(current, store.directory())
        store.writeTournament(db, id, current)
        return id
    }
}
