/*
 * Shows a club's tournaments and, for one chosen tournament, its bracket page, where each match
 * can be given a table. The hub collects the controller's busy flag and live table states, then
 * passes them down. Everything else is driven by small state holders: selected tournament, create,
 * edit, delete, arrange-round and the open match with its chosen table. Setting a holder makes the
 * matching page, sheet or editor appear, and clearing it closes that view. Each page parses the
 * tournament's JSON detail on every recomposition, so it always reflects the snapshot it was
 * given.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material.icons.outlined.Block
import androidx.compose.material.icons.outlined.Check
import androidx.compose.material.icons.outlined.DeleteOutline
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material.icons.outlined.EmojiEvents
import androidx.compose.material.icons.outlined.PlayArrow
import androidx.compose.material.icons.outlined.SwapHoriz
import androidx.compose.material.icons.outlined.TableBar
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable fun ClubTournamentHub(club: ClubSnapshot, c: ClubController, onDismiss: () -> Unit) {
    // The State object is kept as well as its value because TournamentPanelContent is handed the
    // State itself, not a Boolean read here.
    val busyState = c.busy.collectAsState(); val busy by busyState; val states by c.states.collectAsState()
    // Both holders use rememberSaveable, so the open tournament and the create form survive a
    // configuration change.
    val selected = rememberSaveable { mutableStateOf<Long?>(null) }; val creating = rememberSaveable { mutableStateOf(false) }
    FormPage(ct("Club tournaments","Tournois du club"), ct("One bracket. Any table.","Un tableau. Toutes les tables."), busy, onDismiss, footer = {
        PrimaryButton("Create tournament", { creating.value = true }, Modifier.fillMaxWidth(), !busy, Icons.Outlined.Add)
    }) {
        Notice(ct("Create the bracket here, then choose an available table for each match. Games use that table's price and appear in History with a tournament badge. No loyalty points apply.","Créez le tableau ici, puis choisissez une table disponible pour chaque rencontre. Les parties suivent le tarif de la table et apparaissent dans l’historique avec le badge Tournoi. Aucun point de fidélité."), icon = Icons.Outlined.EmojiEvents)
        // The empty-state action opens the same editor as the footer button, by setting creating.
        if (club.tournaments.isEmpty()) EmptyState(Icons.Outlined.EmojiEvents, ct("Your next tournament starts here","Votre prochain tournoi commence ici"), ct("Add players and set the frame targets. No table is required to create a tournament.","Ajoutez les joueurs et définissez les objectifs. Aucune table n’est nécessaire pour créer un tournoi."), "Create tournament") { creating.value = true }
        club.tournaments.forEach { t ->
            val d = t.detail(); val o = d.getJSONObject("tournament")
            // Each panel gets the shared selected holder, which is the holder that opens
            // ClubTournamentPage below.
            Panel { TournamentPanelContent(t, o, selected, busyState) }
        }
    }
    // A null detail argument is passed here, while the page's edit path passes the parsed detail.
    if (creating.value) TournamentEditor(null, club, busy, c, null, { creating.value = false })
    // If the saved id no longer matches any tournament, for example after a delete, nothing is
    // shown, but the id stays set.
    selected.value?.let { id -> club.tournaments.firstOrNull { it.id == id }?.let { t ->
        ClubTournamentPage(t, club, states, busy, c) { selected.value = null }
    } }
}
@Composable fun ClubTournamentPage(t: ClubTournament, club: ClubSnapshot, states: Map<String, TableState>, busy: Boolean, c: ClubController, onDismiss: () -> Unit) {
    val d = t.detail(); val o = d.getJSONObject("tournament"); val matches = objects(d.getJSONArray("matches"))
    // tableId is keyed on the match id, so opening a different match starts with no table picked
    // instead of carrying over the last choice.
    val editing = remember { mutableStateOf(false) }; val matchId = rememberSaveable(t.id) { mutableStateOf<Long?>(null) }; val tableId = rememberSaveable(t.id, matchId.value) { mutableStateOf<String?>(null) }; val deleting = remember { mutableStateOf(false) }
    // Holds the round number whose matchups are being arranged, or null when no round editor is
    // open.
    val arrangingRound = remember { mutableStateOf<Int?>(null) }
    FormPage(t.getName(), ct("Choose a table for each match","Choisissez une table pour chaque rencontre"), busy, onDismiss, false, { OutlineButton(ct("Back to tournaments","Retour aux tournois"), onDismiss, Modifier.fillMaxWidth(), !busy) }, sheet = {
        matchId.value?.let { mid -> matches.firstOrNull { it.getLong("id") == mid }?.let { m ->
            val tableIdSaved = m.optString("table_id"); val selected = club.tables.firstOrNull { it.id == (tableId.value ?: tableIdSaved) }
            // Available needs the table found and its state online. It also needs the table to be
            // idle, unless it is the match's own saved table. Example: a match saved on T1 while
            // T1 is active is still available on T1, but T2 being active blocks it.
            val available = selected?.let { table -> states[table.id]?.online == true && (states[table.id]?.active != true || tableIdSaved == table.id) } == true
            // Dismissing the sheet clears matchId, which both closes it and resets the table pick
            // through the key above.
            AppSheet(ct("Play tournament match","Jouer la rencontre"), "${m.optString("player1_name")} · ${m.optString("player2_name")}", busy, { matchId.value = null }, footer = {
                PlayButtonContent(tableIdSaved, selected, busy, available, c, t, mid, matchId)
            }) {
                Text(ct("Each match is saved to the table you choose. You may start more than one match at a time.","Chaque rencontre est enregistrée sur la table choisie. Vous pouvez démarrer plusieurs rencontres à la fois."), color = AppColors.Ash)
                // This warning shows only when the match already has a table and a different table
                // is currently picked.
                if (tableIdSaved.isNotBlank() && tableIdSaved != selected?.id) Notice(ct("This match already has a table. Select it to keep this pairing and update the booking.","Cette rencontre a déjà une table. Sélectionnez-la pour conserver le tableau et mettre à jour la réservation."), NoticeTone.WARNING, icon = Icons.Outlined.SwapHoriz)
                if (club.tables.isEmpty()) Notice(ct("No active table was found. Add the table in the club setup before playing the tournament.","Aucune table active n’a été trouvée. Ajoutez la table dans la configuration avant de jouer le tournoi."), NoticeTone.ERROR, icon = Icons.Outlined.Block)
                club.tables.forEach { item ->
                    val occupied = states[item.id]?.active == true && tableIdSaved != item.id; val checking = states[item.id]?.online != true
                    // Rows can be tapped only when the table is idle or is this match's own table,
                    // and its connection is confirmed.
                    Panel { Row(Modifier.fillMaxWidth().clickable(enabled = !busy && !occupied && !checking) { tableId.value = item.id }, verticalAlignment = Alignment.CenterVertically) {
                        // The label checks conditions in this order: checking, then occupied, then
                        // a new pick, then current table, then available. So an offline table
                        // always reads as checking, even if it is active.
                        Column(Modifier.weight(1f)) { Text(item.name, fontWeight = FontWeight.ExtraBold, color = AppColors.Ink); Text(if (checking) ct("Checking connection","Vérification") else if (occupied) ct("Current tournament disconnected","Tournoi actuel déconnecté") else if (selected?.id == item.id && tableIdSaved != item.id) ct("Selected","Sélectionnée") else if (tableIdSaved == item.id) ct("Current table","Table actuelle") else ct("Available","Disponible"), color = if (occupied) AppColors.Loss else if (checking) AppColors.Gold else AppColors.Ash, fontSize = 13.sp) }
                        if (selected?.id == item.id) Icon(Icons.Outlined.Check, null, tint = AppColors.Action, modifier = Modifier.size(24.dp))
                    } }
                }
            }
        } }
        if (deleting.value) AppSheet(ct("Delete tournament?","Supprimer le tournoi ?"), t.getName(), busy, { deleting.value = false }, footer = { DeleteButtonContent(busy, c, t, d, onDismiss, deleting)(this) }) { Text(ct("This removes the saved bracket and future scheduled rounds. If one round is underway, the server will refuse the action.","Cela supprime le tableau et les tours futurs. Si un tour est en cours, le serveur refusera l’action."), color = AppColors.Ash) }
    }) {
        // A bracket cannot be deleted while a match is still playing on a table.
        val deleteLocked = busy || matches.any { it.optString("table_id").isNotBlank() && it.optLong("winner_number") == 0L }
        // Editing is blocked only while busy. Deleting is also blocked by deleteLocked.
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) { OutlineButton("Edit tournament", { editing.value = true }, Modifier.weight(1f), !busy, Icons.Outlined.Edit); OutlineButton(ct("Delete bracket","Supprimer le tableau"), { deleting.value = true }, Modifier.weight(1f), !deleteLocked, Icons.Outlined.DeleteOutline) }
        val totalRounds = o.getInt("total_rounds")
        // A total_rounds of zero or less draws no rounds at all.
        for (n in 1..totalRounds) {
            PanelTitle(tournamentRoundName(n, o.getInt("total_rounds")))
            val roundRows = matches.filter { it.getInt("round_number")==n }
            // The arrange button needs both player numbers above zero in every match of the round,
            // and at least one editable match. A missing number reads as 0 through optLong. So a
            // later round still waiting for winners hides the button.
            if (roundRows.isNotEmpty() && roundRows.all { it.optLong("player1_number")>0 && it.optLong("player2_number")>0 } && roundRows.any { it.optBoolean("can_edit") }) OutlineButton(ct("Arrange matchups","Organiser les rencontres"), ArrangeRoundAction(n, arrangingRound), Modifier.fillMaxWidth(), !busy, Icons.Outlined.SwapHoriz)
            // Each match panel shares matchId, so picking a match there opens the table sheet
            // above.
            roundRows.forEach { m -> Panel { ClubTournamentPanel(m, club, busy, matchId) } }
        }
    }
    // This passes the parsed detail, where the hub passes null.
    if (editing.value) TournamentEditor(null, club, busy, c, d, { editing.value = false })
    // The round editor gets the round number and the same detail, and dismissing it clears
    // arrangingRound.
    arrangingRound.value?.let { TournamentRoundEditor(null, t.id, it, d, club, busy, c) { arrangingRound.value = null } }
}
