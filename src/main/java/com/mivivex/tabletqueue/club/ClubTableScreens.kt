/*
 * Composables for the table side of the club app: the tables list and its cards, and the parts of
 * one table's screen, namely the header, player picker, payment choice, extra options, finish and
 * player-change dialogs, and tournament pages. Each reads a ClubSnapshot plus a per-table
 * TableState, and a table with no entry in the states map gets a fresh TableState(). Actions go
 * through ClubController calls or through small action objects that hold the MutableState they
 * flip, so callers own that state and these functions only read and write it. Some dialogs wait on
 * values the TV reports back before they close.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CardGiftcard
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material.icons.outlined.DeleteOutline
import androidx.compose.material.icons.outlined.EmojiEvents
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material.icons.outlined.PersonAdd
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material.icons.outlined.SportsScore
import androidx.compose.material.icons.outlined.WifiOff
import androidx.compose.material3.OutlinedButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import org.json.JSONObject

// The tables page: the heading with its add action (or the empty state), then one card per table.
@Composable
fun TablesScreen(club: ClubSnapshot, states: Map<String, TableState>, pending: List<PendingCommand>, onOpenTable: (String) -> Unit, onAddTable: () -> Unit, busy: Boolean, recovering: Boolean) {
    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        // The heading item is always first, and it is handed the recovering flag itself.
        item { TablesSectionItem(club, recovering, onAddTable) }
        // While recovering, the empty prompt is hidden even if the table list is empty.
        if (club.tables.isEmpty() && !recovering) item { EmptyTablesItem(onAddTable) }
        // Items are keyed by table id, so each card keeps its item state with its table when the
        // list changes order. The pending flag is true if any queued command targets this table.
        items(club.tables, key = { it.id }) { table -> TableCard(table, states[table.id] ?: TableState(), pending.any { it.tableId == table.id }, club) { onOpenTable(table.id) } }
    }
}

@Composable
private fun TableCard(table: ClubTable, state: TableState, pending: Boolean, club: ClubSnapshot, onOpen: () -> Unit) = Panel(Modifier.clickable(onClick = onOpen)) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            UiText(table.name, color = ink, fontSize = MiviVexTokens.Type.Section, translate = false)
            // An active game reads as "first name score1–score2 second name", for example "Ana 3–1
            // Ben" when score1 is 3 and score2 is 1. nameOf resolves each player number through
            // the club.
            UiText(if (state.active) "${nameOf(club, state.p1)} ${state.score1}–${state.score2} ${nameOf(club, state.p2)}" else ct("No game running", "Aucune partie en cours"), color = muted, translate = false)
        }
        // The checks run in order: offline wins over pending, and pending wins over the queue or
        // available status. An offline table with a pending command therefore shows Offline.
        if (!state.online) Status(ct("Offline", "Hors ligne"), MiviVexTokens.error, Icons.Outlined.WifiOff)
        else if (pending) Status(ct("Waiting for the TV", "En attente du téléviseur"), amber, Icons.Outlined.Info)
        else Status(if (state.active) ct("${state.queue.size} waiting", "${state.queue.size} en attente") else ct("Available", "Disponible"), green, Icons.Outlined.CheckCircle)
    }
}

// The router's table screen is the easy table screen; leaving it after a removal goes back.
@Composable
fun TableScreen(table: ClubTable, state: TableState, club: ClubSnapshot, controller: ClubController, hasPending: Boolean, onEdit: () -> Unit, onOpenMember: (Long) -> Unit, onBack: () -> Unit) =
    EasyTableScreen(table, state, club, controller, hasPending, onEdit, onOpenMember, onBack)

/**
 * The subtitle follows the same order as the table card's status: offline first, then pending,
 * else connected with the table size.
 */
@Composable
internal fun TableHeader(table: ClubTable, pending: Boolean, state: TableState) =
    SectionTitle(table.name, if (!state.online) ct("TV offline", "Téléviseur hors ligne") else if (pending) ct("Waiting for the TV", "En attente du téléviseur") else ct("TV connected · ${state.size}", "Téléviseur connecté · ${state.size}"))

// Picks the player for the open slot; the other seat's player is not offered.
@Composable
internal fun PlayerPicker(club: ClubSnapshot, c: ClubController, picker: MutableState<String?>, p1: MutableLongState, p2: MutableLongState, busy: Boolean, returnToScore: MutableIntState) {
    // With no slot open, nothing is composed. The slot value is compared as the string "1".
    val slot = picker.value ?: return
    // The excluded list holds the other seat's number: p2 when picking slot "1", p1 otherwise.
    InlinePlayerPicker(ct("Player $slot", "Joueur $slot"), club.players, listOf(if (slot == "1") p2.longValue else p1.longValue), c, busy, ClosePlayerPickerAction(picker), onSelect = PlayerPickerSelectAction(slot, p1, p2, picker, returnToScore))
}

@Composable
internal fun LegacyPayment(rewardBlocked: Boolean, redemptionCost: Int, price: Long, redeem: Long?) {
    // The blocked warning takes precedence over the paid notice, and nothing shows when
    // rewardBlocked is false and redeem is null.
    if (rewardBlocked) Notice(ct("A reserved free game waits for one of these players, so points cannot pay for this game.", "Une partie gratuite réservée attend l’un de ces joueurs : les points ne peuvent pas payer cette partie."), NoticeTone.WARNING)
    else if (redeem != null) Notice(ct("Paid with $redemptionCost points instead of ${clubMoney(price, LocalClubFrench.current)}.", "Payée avec $redemptionCost points au lieu de ${clubMoney(price, LocalClubFrench.current)}."), NoticeTone.SUCCESS)
}

@Composable
internal fun MoreSection(c: ClubController, state: TableState, active: Boolean, regular: Boolean, finish: MutableState<Boolean>, canAct: Boolean, club: ClubSnapshot, payment: MutableState<Boolean>, onEdit: () -> Unit, details: MutableState<Boolean>, table: ClubTable, showTournaments: MutableState<Boolean>, busy: Boolean, p1: Long, p2: Long, removing: MutableState<Boolean>) = Panel {
    PanelTitle(ct("More table options", "Plus d’options"))
    // Only a running regular game offers Finish, and canAct decides whether it is enabled.
    if (active && regular) OutlineButton(ct("Finish game", "Terminer la partie"), SetFinishAction(finish), Modifier.fillMaxWidth(), canAct, Icons.Outlined.SportsScore)
    if (active) OutlineButton(ct("Game details", "Détails de la partie"), ToggleDetailsAction(details), Modifier.fillMaxWidth(), icon = Icons.Outlined.Info)
    // Points pay only for a game whose two players are chosen.
    if (!active && club.preferences.loyaltyEnabled) OutlineButton(ct("Pay with points", "Payer avec des points"), TogglePaymentAction(payment), Modifier.fillMaxWidth(), p1 != 0L && p2 != 0L, Icons.Outlined.CardGiftcard)
    // Shown only when the package grants tournaments, and enabled only while the TV is online and
    // nothing is busy.
    if (c.packageAccess.tournaments) OutlineButton(ct("Table tournaments", "Tournois de la table"), ToggleTournamentsAction(c, table, showTournaments), Modifier.fillMaxWidth(), state.online && !busy, Icons.Outlined.EmojiEvents)
    OutlineButton(ct("Table settings", "Réglages de la table"), onEdit, Modifier.fillMaxWidth(), !busy, Icons.Outlined.Settings)
    // Always shown, and disabled while busy like table settings.
    OutlineButton(ct("Remove table", "Retirer la table"), DismissRemovingAction(c, removing), Modifier.fillMaxWidth(), !busy, Icons.Outlined.DeleteOutline)
}

@Composable
internal fun PaymentSection(table: ClubTable, club: ClubSnapshot, redeem: MutableState<Long?>, p1: Long, p2: Long) = Panel {
    // Remembered per redeem holder, so a different holder gets a new handler.
    val pick = remember(redeem) { RedeemMemberHandler(redeem) }
    PanelTitle(ct("Payment", "Paiement"))
    // This row is selected while redeem is null. Its price comes from table.quote at clubNow()
    // with the club preferences, computed when the row composes.
    ChoiceRow(ct("Pay ${clubMoney(table.quote(clubNow(), club.preferences).cents, LocalClubFrench.current)}", "Payer ${clubMoney(table.quote(clubNow(), club.preferences).cents, LocalClubFrench.current)}"), null, redeem.value == null, { pick(null) })
    // Empty seats (0L) get no row. A seated player missing from club.players shows 0 points.
    listOf(p1, p2).filter { it != 0L }.forEach { n ->
        ChoiceRow(ct("${nameOf(club, n)} uses points", "${nameOf(club, n)} utilise ses points"), ct("${club.players.firstOrNull { it.number == n }?.stamps ?: 0} points", "${club.players.firstOrNull { it.number == n }?.stamps ?: 0} points"), redeem.value == n, { pick(n) }, translate = false)
    }
}

/**
 * Returns the content as a lambda for a ColumnScope caller. The fields are read from the state
 * passed in here.
 */
internal fun EasyTableScreenDetailsContent(state: TableState): @Composable ColumnScope.() -> Unit = {
    PanelTitle(ct("Game details", "Détails de la partie"))
    DetailLine(ct("Elapsed", "Durée"), elapsed(state.elapsed))
    DetailLine(ct("Highest break", "Meilleure série"), state.highBreak.toString())
    DetailLine(ct("Table size", "Taille de table"), state.size)
}

// The winner defaults to the player ahead on the TV; a 0–0 game can instead be cancelled unplayed.
@Composable
internal fun FinishDialog(table: ClubTable, state: TableState, club: ClubSnapshot, busy: Boolean, c: ClubController, onDismiss: () -> Unit) {
    // Remembered without keys, so the default is fixed when the dialog first composes. With a
    // score of 3–5 it picks p2, while a tie such as 2–2 picks p1 because score2 > score1 is false.
    val winner = remember { mutableLongStateOf(if (state.score2 > state.score1) state.p2 else state.p1) }
    val next = remember { mutableStateOf(false) }
    AppSheet(ct("Finish game", "Terminer la partie"), table.name, busy, onDismiss, footer = {
        OutlinedButton({ c.finish(table, state.frame, 0L, false, cancel = true, onDone = onDismiss) }, Modifier.weight(1f), !busy && state.score1 == 0 && state.score2 == 0, content = ComposableSingletonsClubTableScreensKt.lambda_8)
        PrimaryButton(ct("Finish game", "Terminer la partie"), { c.finish(table, state.frame, winner.longValue, next.value, onDone = onDismiss) }, Modifier.weight(1f), !busy, Icons.Outlined.SportsScore)
    }) {
        PanelTitle(ct("Winner", "Gagnant"))
        listOf(state.p1 to state.score1, state.p2 to state.score2).forEach { (n, score) -> ChoiceRow(nameOf(club, n), "$score", winner.longValue == n, { winner.longValue = n }, translate = false) }
        // The option appears only when at least two players are queued.
        if (state.queue.size >= 2) ChoiceRow(ct("Start the next two waiting players", "Lancer les deux joueurs suivants"), null, next.value, { next.value = !next.value })
        ComposableSingletonsClubTableScreensKt.lambda_7(this)
    }
}

// Changes the player in one slot of a live game; the change counts once the TV shows the new player.
@Composable
internal fun ReplacePlayerDialog(table: ClubTable, state: TableState, slot: Int, club: ClubSnapshot, busy: Boolean, pending: Boolean, c: ClubController, onDismiss: () -> Unit, onConfirmed: (String) -> Unit) {
    // Each holder is remembered once for the dialog's lifetime and built by its own init object.
    val selected = remember(calculation = ReplacePlayerDialogSelectedInit); val search = remember(calculation = ReplacePlayerDialogSearchInit)
    val confirm = remember(calculation = ReplacePlayerDialogConfirmInit); val sent = remember(calculation = ReplacePlayerDialogSentInit); val creating = remember(calculation = ReplacePlayerDialogCreatingInit)
    // outgoing is the player the TV currently reports in this slot: p1 for slot 1, else p2.
    val outgoing = if (slot == 1) state.p1 else state.p2
    val done = ct("Player $slot is now ${nameOf(club, selected.longValue)}.", "Le joueur $slot est maintenant ${nameOf(club, selected.longValue)}.")
    // Reruns whenever the TV's player for the slot changes. Only after a change was sent, and once
    // that player equals the selection, does it report the message and close. Any other player
    // leaves the dialog open.
    LaunchedEffect(outgoing) { if (sent.value && outgoing == selected.longValue) { onConfirmed(done); onDismiss() } }
    AppSheet(ct("Change player $slot", "Changer le joueur $slot"), table.name, busy, onDismiss, footer = {
        if (confirm.value) OutlineButton(ct("Back", "Retour"), ReplacePlayerDialogCancel(c, sent, confirm), Modifier.weight(1f), !busy)
        PrimaryButton(if (confirm.value) ct("Confirm change", "Confirmer le changement") else ct("Continue", "Continuer"), ReplacePlayerDialogSend(c, table, state.frame, state.playersRevision, slot, confirm, sent, selected), Modifier.weight(1f), !busy && !pending && !sent.value && selected.longValue != 0L)
    }) {
        ReplacePlayerDialogCurrent(club, outgoing, slot)(this)
        // The confirm panel replaces the list, and the inline creator replaces the search list
        // while creating.
        if (confirm.value) ReplacePlayerDialogPanelContent(club, slot, selected)(this)
        else if (creating.value) InlinePlayerCreator(c, busy, ReplacePlayerDialogHideCreate(creating), ct("Create & select", "Créer et sélectionner"), ReplacePlayerDialogSelectPlayer(selected, creating))
        else {
            SearchField(search.value, ReplacePlayerDialogSearchChange(search))
            OutlineButton(ct("Add new player", "Ajouter un joueur"), ReplacePlayerDialogStartCreate(c, creating), Modifier.fillMaxWidth(), !busy, Icons.Outlined.PersonAdd)
            // Players are filtered by PlayerContact.matches against the search text. Each row is
            // given the other seat's player and the outgoing one.
            club.players.filter { PlayerContact.matches(it, search.value) }.forEach { ReplacePlayerDialogPlayerRow(if (slot == 1) state.p2 else state.p1, outgoing, state, table, c, selected)(it) }
        }
    }
}

@Composable
internal fun TournamentSummary(tournament: JSONObject, active: Boolean, disabled: Boolean, onClick: () -> Unit) =
    SettingsRow(Icons.Outlined.EmojiEvents, tournament.optString("name"), ct("${tournament.optInt("player_count")} players · ${tournament.optString("status").replace('_', ' ')}", "${tournament.optInt("player_count")} joueurs · ${tournament.optString("status").replace('_', ' ')}"), onClick.takeUnless { disabled })

// One tournament of this table: its header and manage actions, then its matches; a chosen match can be played here.
@Composable
internal fun TournamentBracketPage(table: ClubTable, id: Long, club: ClubSnapshot, state: TableState, busy: Boolean, c: ClubController, onDismiss: () -> Unit) {
    // Details and errors share the key "tableId:tournamentId", for example "t1:7" for table t1 and
    // tournament 7.
    val detail = c.tournamentDetails.collectAsState().value["${table.id}:$id"]; val error = c.tournamentErrors.collectAsState().value["${table.id}:$id"]
    // Until details arrive, the matching entry from the table's tournament list is used instead.
    val t = detail?.optJSONObject("tournament") ?: c.tournaments.collectAsState().value[table.id]?.firstOrNull { it.optLong("id") == id }
    val manage = remember { mutableStateOf(false) }; val editing = remember { mutableStateOf<JSONObject?>(null) }; val deleting = remember { mutableStateOf(false) }; val selected = remember { mutableStateOf<JSONObject?>(null) }
    // Refreshes once per tournament id, not on every recomposition.
    LaunchedEffect(id) { c.refreshTournament(table, id) }
    // live means the table's running game belongs to this tournament.
    val live = state.active && state.tournamentId == id
    AppSheet(t?.optString("name") ?: ct("Tournament", "Tournoi"), table.name, busy, onDismiss) {
        // The delete-blocking message is passed only while live. total_rounds falls back to 0 when
        // t is null.
        with(TournamentBracketPanelContent(t, state.online && !busy, state, error, busy, if (live) "Finish the current tournament match before deleting this tournament." else null, manage, t?.optInt("total_rounds") ?: 0, c, detail, editing, deleting)) { invoke() }
        error?.let { Notice(it, NoticeTone.WARNING) }
        detail?.optJSONArray("matches").objects().forEach { m ->
            val current = live && state.tournamentMatchId == m.optLong("id"); val occupied = state.active && state.mode != "tournament"
            // Tapping a match selects it, and the play row appears only under the selected match.
            Panel(Modifier.clickable(onClick = TournamentMatchSelectAction(m, selected))) {
                MatchSummary(m, occupied, state.active && !occupied && !current, state)(this)
                if (selected.value?.optLong("id") == m.optLong("id")) Row { TournamentPlayButton(current, state.active && !occupied && !current, m, state.online && !busy, occupied, c, table, id, state, selected)(this) }
            }
        }
    }
    // The delete confirmation is a separate sheet, composed after the main one.
    if (deleting.value) AppSheet(ct("Delete tournament?", "Supprimer le tournoi ?"), t?.optString("name"), busy, ClearDeletingAction(deleting), footer = {
        PrimaryButton(ct("Delete tournament", "Supprimer le tournoi"), DeleteTableTournamentAction(c, table, id, onDismiss, deleting), Modifier.weight(1f), !busy, Icons.Outlined.DeleteOutline)
    }) { Notice("Other tables and regular-game history are unchanged.", NoticeTone.WARNING) }
    // The editor shows while editing holds a tournament, and dismissing it clears that state.
    editing.value?.let { TournamentEditor(table, club, busy, c, it) { editing.value = null } }
}
