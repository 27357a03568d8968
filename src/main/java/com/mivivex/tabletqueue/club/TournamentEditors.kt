/*
 * Builds the screens for tournament brackets: creating or editing a tournament, rearranging the
 * pairings of one round, and a sheet-based player picker. Both editors read the server's detail
 * JSON and flatten the chosen round's matches, ordered by bracket_position, into one list of
 * player numbers. Match i owns slots 2i and 2i+1, and 0L marks an empty slot. A match whose
 * can_edit is false or missing has both of its slots put into a locked index set. The game panels
 * share that list through a MutableState, and saving hands the whole list to ClubController.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Check
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import org.json.JSONObject

/** The last rounds by name, earlier ones by number. */
@Composable
internal fun tournamentRoundName(round: Int, total: Int): String = when (total - round) {
    // The case is chosen by how many rounds remain, so with total 4, round 4 is the final, round 3
    // the semi-finals, round 2 the quarter-finals and round 1 falls to "Round 1"; a round above
    // total gives a negative difference and also falls to the numbered name.
    0 -> ct("Final", "Finale")
    1 -> ct("Semi-finals", "Demi-finales")
    2 -> ct("Quarter-finals", "Quarts de finale")
    else -> ct("Round $round", "Tour $round")
}

/**
 * Creates a tournament (detail null) or edits one: name, bracket size, best-of frames and the
 * opening pairings. Without a table it is a club tournament; with one, the table's own.
 */
@Composable
fun TournamentEditor(table: ClubTable?, club: ClubSnapshot, busy: Boolean, c: ClubController, detail: JSONObject?, onDismiss: () -> Unit) {
    val saved = detail?.getJSONObject("tournament")
    // Only round 1 matches are kept, sorted so that the match at list index i fills slots 2i and
    // 2i+1; with no detail the list is empty.
    val opening = detail?.let { objects(it.getJSONArray("matches")) }.orEmpty().filter { it.getInt("round_number") == 1 }.sortedBy { it.getInt("bracket_position") }
    var name by remember { mutableStateOf(saved?.getString("name").orEmpty()) }
    val count = remember { mutableIntStateOf(saved?.getInt("player_count") ?: 4) }
    // Each opening match adds player1 then player2; a new tournament starts with count zeros, for
    // example four 0L for the default size 4, so every slot starts unfilled.
    val members = remember { mutableStateOf(opening.flatMap { listOf(it.getLong("player1_number"), it.getLong("player2_number")) }.ifEmpty { List(count.intValue) { 0L } }) }
    var sets by remember { mutableIntStateOf(saved?.getInt("sets_total") ?: 3) }
    // Without a saved value the final copies the initial best-of (3 by default); later changes to
    // sets do not follow into finalSets.
    var finalSets by remember { mutableIntStateOf(saved?.getInt("final_sets_total") ?: sets) }
    // Slots of opening matches that have started keep their players.
    val locked = opening.flatMapIndexed { index, match -> if (match.optBoolean("can_edit")) emptyList() else listOf(index * 2, index * 2 + 1) }.toSet()
    val sizes = listOf(2, 4, 8, 16)
    val bestOf = listOf(1, 3, 5, 7)
    // Save stays disabled while busy, while the name is blank, or while any slot still holds 0L.
    FormPage(
        if (detail == null) ct("New tournament", "Nouveau tournoi") else ct("Edit tournament", "Modifier le tournoi"),
        table?.name ?: ct("Club tournament", "Tournoi du club"),
        busy,
        onDismiss,
        footer = {
            PrimaryButton(ct("Save tournament", "Enregistrer le tournoi"), {
                // Both are null for a new tournament; an edit sends back the revision it was
                // loaded with.
                val id = saved?.getLong("id"); val revision = detail?.getLong("revision")
                if (table == null) c.saveClubTournament(id, revision, name, members.value, sets, finalSets, onDismiss)
                else c.saveTournament(table, id, revision, name, members.value, sets, finalSets, onDismiss)
            }, Modifier.fillMaxWidth(), !busy && name.isNotBlank() && 0L !in members.value, Icons.Outlined.Check)
        },
    ) {
        // Input beyond 60 characters is cut off rather than refused.
        FormField(ct("Tournament name", "Nom du tournoi"), name, { name = it.take(60) })
        PanelTitle(ct("Players", "Joueurs"))
        Segment(sizes.map { "$it" }, sizes.indexOf(count.intValue)) { index ->
            count.intValue = sizes[index]
            // Resizing keeps slots by index: going from 8 to 4 keeps the first two matches, and
            // going from 4 to 8 appends four 0L slots.
            members.value = List(sizes[index]) { members.value.getOrElse(it) { 0L } }
        }
        PanelTitle(ct("Best of (frames)", "Au meilleur de (manches)"))
        Segment(bestOf.map { "$it" }, bestOf.indexOf(sets)) { sets = bestOf[it] }
        PanelTitle(ct("Final · best of", "Finale · au meilleur de"))
        Segment(bestOf.map { "$it" }, bestOf.indexOf(finalSets)) { finalSets = bestOf[it] }
        // One panel per match, so 8 players give 4 panels, each editing the shared members list at
        // its own slot pair.
        for (game in 0 until count.intValue / 2) Panel { with(EditorGamePanel(game, locked, club, members, count)) { Content() } }
    }
}

/** Reorders the pairings of one round, keeping the round's players. */
@Composable
fun TournamentRoundEditor(table: ClubTable?, id: Long, round: Int, detail: JSONObject, club: ClubSnapshot, busy: Boolean, c: ClubController, onDismiss: () -> Unit) {
    val matches = objects(detail.getJSONArray("matches")).filter { it.getInt("round_number") == round }.sortedBy { it.getInt("bracket_position") }
    // Keyed on detail, so a reloaded detail resets the arrangement to the server's order.
    val slots = remember(detail) { mutableStateOf(matches.flatMap { listOf(it.getLong("player1_number"), it.getLong("player2_number")) }) }
    // The round's players as first loaded; reordering works within this fixed set.
    val entrants = remember(detail) { slots.value.toSet() }
    // Same rule as the tournament editor: both slots of a match that cannot be edited are locked.
    val locked = matches.flatMapIndexed { index, match -> if (match.optBoolean("can_edit")) emptyList() else listOf(index * 2, index * 2 + 1) }.toSet()
    FormPage(ct("Arrange matchups", "Organiser les rencontres"), tournamentRoundName(round, detail.getJSONObject("tournament").getInt("total_rounds")), busy, onDismiss, footer = {
        PrimaryButton(ct("Save matchups", "Enregistrer les rencontres"), RoundArrangeAction(table, c, id, detail, round, onDismiss, slots), Modifier.fillMaxWidth(), !busy, Icons.Outlined.Check)
    }) {
        matches.indices.forEach { index -> Panel { with(RoundGamePanel(index, locked, club, slots, entrants)) { Content() } } }
    }
}

/** A player field: the sheet lists the players, and the chosen one is handed to onSelected. */
@Composable
fun PlayerSelect(label: String, selectedPlayerId: Long, players: List<ClubPlayer>, excludedPlayerIds: List<Long>, onSelected: (Long) -> Unit) {
    var open by remember { mutableStateOf(false) }
    var query by remember { mutableStateOf("") }
    // Keyed on open, so each opening restarts from the current selection and a sheet closed
    // without Select discards its choice.
    val draft = remember(open) { mutableLongStateOf(selectedPlayerId) }
    // A selectedPlayerId of 0 or one not among players shows the prompt instead of a name.
    SelectField(label, players.firstOrNull { it.number == selectedPlayerId }?.name ?: ct("Choose a player", "Choisir un joueur"), { open = true })
    if (open) AppSheet(label, onDismiss = { open = false }, footer = {
        PrimaryButton(ct("Select", "Choisir"), { open = false; onSelected(draft.longValue) }, Modifier.weight(1f), draft.longValue != 0L)
    }) {
        // The query survives closing and reopening the sheet, since it is remembered without a
        // key.
        SearchField(query, { query = it })
        // Archived players and excluded ids stay listed, but their row gets false for the flag
        // that follows the click handler.
        players.filter { PlayerContact.matches(it, query) }.forEach { player ->
            ChoiceRow(player.name, null, draft.longValue == player.number, { draft.longValue = player.number }, !player.archived && player.number !in excludedPlayerIds, false)
        }
    }
}
