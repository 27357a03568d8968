/*
 * Draws the tournament tab as one of three pages picked by mode: a list of tournaments, a form for
 * creating or editing one, and a bracket of the selected tournament. The screen keeps no data of
 * its own beyond two remembered menu flags and scroll positions. Every value arrives as a
 * parameter and every edit leaves through a callback, so the caller owns the form fields, the slot
 * list and the selections. In the bracket, matches are grouped into rounds and drawn in columns
 * joined by Canvas connectors. The start button becomes usable once selectedMatchId is set.
 */
package com.mivivex.tabletqueue

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Bracket geometry shared by the cards and the connector lines, in dp.
private const val RoundHeaderDp = 28f
/**
 * Each match takes MatchCardDp + MatchGapDp = 68dp of column height, and the connector canvas
 * relies on that same step.
 */
private const val MatchCardDp = 56f
private const val MatchGapDp = 12f

/**
 * The page buttons and the when below both key on mode, so adding a mode means adding a button and
 * a branch.
 */
@Composable
internal fun TournamentsScreen(
    modifier: Modifier,
    mode: TournamentPageMode,
    tournaments: List<RemoteTournament>,
    liveState: LiveState,
    sessionState: SessionState,
    players: List<RemotePlayer>,
    tournamentName: String,
    editingTournamentId: Long?,
    playerCount: Int,
    setsTotal: Int,
    selectedSlots: List<Pair<Long, String>>,
    playerToAssign: Long?,
    selectedTournamentId: Long?,
    selectedTournament: RemoteTournamentDetail?,
    selectedMatchId: Long?,
    onCreatePageClick: () -> Unit,
    onListPageClick: () -> Unit,
    onBracketPageClick: () -> Unit,
    onTournamentNameChange: (String) -> Unit,
    onPlayerCountChange: (Int) -> Unit,
    onSetsTotalChange: (Int) -> Unit,
    onPlayerToAssignChange: (Long) -> Unit,
    onAssignNextSlot: () -> Unit,
    onUnassignSlot: (Int) -> Unit,
    onMoveSlotUp: (Int) -> Unit,
    onMoveSlotDown: (Int) -> Unit,
    onEditTournament: (RemoteTournament) -> Unit,
    onDeleteTournament: (RemoteTournament) -> Unit,
    onOpenTournament: (RemoteTournament) -> Unit,
    onOpenTournamentMatch: (Long) -> Unit,
    onStartTournamentMatch: (RemoteTournament) -> Unit,
    onEnterTournamentScore: (Long) -> Unit,
    onResetTournamentForm: () -> Unit,
    onCreateTournament: () -> Unit,
) {
    val tc = LocalTabletColors.current
    Column(modifier = modifier, verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // The button for the current mode is tinted gold and the others off-white.
            TextButton(onClick = onListPageClick) { Text(tt("List", "Liste"), color = if (mode == TournamentPageMode.LIST) tc.gold else tc.offWhite) }
            TextButton(onClick = onCreatePageClick) { Text(tt("Create", "Creer"), color = if (mode == TournamentPageMode.CREATE) tc.gold else tc.offWhite) }
            // The bracket page stays disabled until a tournament id is selected, but the detail
            // may still be null, which the BRACKET branch handles.
            TextButton(onClick = onBracketPageClick, enabled = selectedTournamentId != null) { Text(tt("Bracket", "Tableau"), color = if (mode == TournamentPageMode.BRACKET) tc.gold else tc.offWhite) }
        }
        when (mode) {
            TournamentPageMode.LIST -> LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                items(tournaments.size) { index ->
                    Surface(Modifier.fillMaxWidth(), shape = RoundedCornerShape(10.dp), color = tc.darkSurfaceElevated) {
                        // TournamentCardContent returns a composable lambda that is invoked at
                        // once inside the card surface.
                        TournamentCardContent(tournaments[index], onOpenTournament, onEditTournament, onDeleteTournament)()
                    }
                }
            }
            TournamentPageMode.CREATE -> {
                // These flags use plain remember, so they reset when the CREATE branch leaves
                // composition or on a configuration change.
                val playerCountExpanded = remember { mutableStateOf(false) }
                val setsExpanded = remember { mutableStateOf(false) }
                OutlinedTextField(tournamentName, onTournamentNameChange, Modifier.fillMaxWidth(), label = { Text(tt("Tournament name", "Nom du tournoi")) }, singleLine = true)
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    Box {
                        // The button only opens the menu, and the menu content both reports the
                        // chosen count and receives the flag.
                        OutlinedButton(onClick = OpenPlayerCountMenu(playerCountExpanded)) { Text(tt("Players", "Joueurs") + ": $playerCount") }
                        DropdownMenu(expanded = playerCountExpanded.value, onDismissRequest = ClosePlayerCountMenu(playerCountExpanded)) {
                            // The builder's lambda is called with the DropdownMenu's ColumnScope
                            // as its receiver.
                            PlayerCountMenuContent(onPlayerCountChange, playerCountExpanded)(this)
                        }
                    }
                    Box {
                        OutlinedButton(onClick = OpenSetsMenu(setsExpanded)) { Text(tt("Sets", "Manches") + ": $setsTotal") }
                        DropdownMenu(expanded = setsExpanded.value, onDismissRequest = CloseSetsMenu(setsExpanded)) {
                            SetsDropdownContent(onSetsTotalChange, setsExpanded)(this)
                        }
                    }
                }
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Players already placed in a slot are left out, matched by the first element
                    // of each slot pair, so one player cannot be offered twice.
                    val free = players.filter { p -> selectedSlots.none { it.first == p.id } }
                    PlayerPickField(tt("Player", "Joueur"), free, playerToAssign, onPlayerToAssignChange, Modifier.weight(1f))
                    // Stays disabled until a player is picked, so onAssignNextSlot is never
                    // reached with playerToAssign null.
                    Button(onClick = onAssignNextSlot, enabled = playerToAssign != null) { Text(tt("Add to slot", "Placer")) }
                }
                // The fixed 260dp height lets this LazyColumn sit inside the outer Column without
                // unbounded height.
                LazyColumn(Modifier.height(260.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    SlotListBuilder(selectedSlots, onMoveSlotUp, onMoveSlotDown, onUnassignSlot)(this)
                }
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // The same callback serves both cases, and only the label changes: a null
                    // editingTournamentId means creating, any other value means saving an edit.
                    Button(onClick = onCreateTournament) { Text(if (editingTournamentId == null) tt("Create tournament", "Creer le tournoi") else tt("Save tournament", "Enregistrer")) }
                    TextButton(onClick = onResetTournamentForm) { Text(tt("Reset", "Reinitialiser")) }
                }
            }
            // A tournament can be selected before its detail is loaded, and in that case only the
            // prompt is shown.
            TournamentPageMode.BRACKET -> if (selectedTournament == null) {
                Text(tt("Choose a tournament from the list.", "Choisissez un tournoi."), color = tc.lightGray)
            } else {
                TournamentBracket(selectedTournament, liveState, sessionState, players, selectedMatchId, onOpenTournamentMatch, onStartTournamentMatch)
            }
        }
    }
}

// Rounds side by side, joined by connector lines; a playable match is chosen by tapping it.
@Composable
private fun TournamentBracket(
    detail: RemoteTournamentDetail,
    liveState: LiveState,
    sessionState: SessionState,
    players: List<RemotePlayer>,
    selectedMatchId: Long?,
    onOpenTournamentMatch: (Long) -> Unit,
    onStartTournamentMatch: (RemoteTournament) -> Unit,
) {
    val tc = LocalTabletColors.current
    val density = LocalDensity.current
    // "TBD" is shown for any id that matches no player.
    fun nameOf(id: Long?) = players.firstOrNull { it.id == id }?.name ?: "TBD"
    // Matches are grouped by roundNumber and sorted by ascending round, so index 0 is the lowest
    // round. Each round is ordered with BracketPositionComparatorA. Labels use the index, not
    // roundNumber, so round numbers 1, 2 and 4 are shown as Round 1, 2 and 3.
    val rounds = detail.matches.groupBy { it.roundNumber }.toSortedMap().values.map { it.sortedWith(BracketPositionComparatorA<Any>()) }
    Text(detail.tournament.name, color = tc.offWhite, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
    // The live score appears only when the session is active, in "tournament" mode, and for this
    // same tournament id.
    if (sessionState.isActive && sessionState.mode == "tournament" && sessionState.tournamentId == detail.tournament.id) {
        Text("${liveState.player1Name} ${liveState.player1Score} - ${liveState.player2Score} ${liveState.player2Name}", color = tc.gold)
    }
    // Each round is a 180dp column, so the row scrolls sideways when the rounds exceed the screen
    // width.
    Row(Modifier.horizontalScroll(rememberScrollState())) {
        rounds.forEachIndexed { roundIndex, matches ->
            Column(Modifier.width(180.dp), verticalArrangement = Arrangement.spacedBy(MatchGapDp.dp)) {
                // spacedBy adds MatchGapDp after the header, so the header is 28 − 12 = 16dp tall,
                // and header plus gap equal RoundHeaderDp, the offset the connectors use.
                Text(tt("Round", "Tour") + " ${roundIndex + 1}", Modifier.height((RoundHeaderDp - MatchGapDp).dp), color = tc.lightGray, fontSize = 12.sp)
                matches.forEach { match ->
                    val playable = isPlayableTournamentMatch(match)
                    // Click handling is delegated to BracketMatchClickAction with the playable
                    // flag and the match. The border turns gold for the match whose id equals
                    // selectedMatchId.
                    Surface(
                        onClick = BracketMatchClickAction(playable, onOpenTournamentMatch, match),
                        modifier = Modifier.fillMaxWidth().height(MatchCardDp.dp),
                        shape = RoundedCornerShape(8.dp),
                        color = tc.darkSurfaceElevated,
                        border = BorderStroke(1.dp, if (match.id == selectedMatchId) tc.gold else tc.mediumGray),
                    ) {
                        Column(Modifier.padding(horizontal = 8.dp, vertical = 4.dp)) {
                            Text("${nameOf(match.player1Id)} vs ${nameOf(match.player2Id)}", color = tc.offWhite, fontSize = 12.sp, maxLines = 1)
                            // The state text turns green only for matches that
                            // isPlayableTournamentMatch accepts.
                            Text(match.state, color = if (playable) tc.successGreen else tc.lightGray, fontSize = 11.sp)
                        }
                    }
                }
            }
            // A connector is drawn only between a round and the next one, so the last round has
            // none.
            rounds.getOrNull(roundIndex + 1)?.let { next ->
                val height = RoundHeaderDp + matches.size * (MatchCardDp + MatchGapDp)
                // The canvas covers the header plus one 68dp step per match in this round. For
                // example, 4 matches give 28 + 4 × 68 = 300dp.
                Canvas(Modifier.width(28.dp).height(height.dp)) {
                    // The drawer receives the same three geometry constants used to lay out the
                    // cards, the density, and the match counts of both rounds.
                    BracketConnectorDrawerLine(density, tc.gold, next.size, matches.size, RoundHeaderDp, MatchCardDp, MatchGapDp)(this)
                }
            }
        }
    }
    // The button passes the whole tournament, not the selected match id, so the callback must read
    // the selection from its own state.
    Button(onClick = TournamentsScreenBracketStartAction(onStartTournamentMatch, detail.tournament), enabled = selectedMatchId != null) {
        Text(tt("Start match", "Commencer la partie"))
    }
}
