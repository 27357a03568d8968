/*
 * Lists the club's completed games and runs every follow-up dialog from state remembered in
 * HistoryScreen. Tapping a game clears the cached quotes and sets viewing, which opens
 * HistoryPaymentPage and asks the controller for a points quote. The adjust and remove sheets are
 * drawn as overlays on that page, gated by the adjusting and removing flags. The remove sheet asks
 * for a new quote whenever the chosen earners change. The export sheet is separate and gated by
 * exporting. Busy state collected from the controller disables most controls while work runs.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Description
import androidx.compose.material.icons.outlined.History
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The club's completed games, newest first. A game opens its payment page (pay with points,
 * adjust the charge, remove the game); the export sheet hands the games to exportGames.
 */
@Composable
fun HistoryScreen(
    club: ClubSnapshot,
    controller: ClubController,
    onBack: () -> Unit,
    exportGames: (List<ClubGame>, String) -> Unit,
) {
    // Collected as Compose state, so each value the controller publishes recomposes the screen and
    // re-evaluates every enabled flag below.
    val busy by controller.busy.collectAsState()
    // viewing, adjusting and removing stay as MutableState objects rather than delegates because
    // they are handed to the action classes below, which change them from outside this function.
    val viewing = remember { mutableStateOf<ClubGame?>(null) }
    val adjusting = remember { mutableStateOf(false) }
    val removing = remember { mutableStateOf(false) }
    var exporting by remember { mutableStateOf(false) }
    // The quotes arrive through controller callbacks, and null means not loaded yet. The tap
    // handler resets both to null before it opens a game, so one game's quote is never shown on
    // another game's page.
    var pointsQuote by remember { mutableStateOf<HistoryPointsQuote?>(null) }
    var removalQuote by remember { mutableStateOf<GameRemovalQuote?>(null) }
    // The removal sheet edits this set. It feeds both the removal quote and removeGame, and is
    // cleared each time a game is opened.
    var legacyEarners by remember { mutableStateOf(emptySet<Long>()) }
    // Newest end time first, with ties broken by larger id. For example, two games with the same
    // ended value and ids 7 and 9 list 9 first.
    val games = club.games.sortedWith(compareByDescending<ClubGame> { it.ended }.thenByDescending { it.id })
    LazyColumn(contentPadding = PaddingValues(pageInset), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        item { DetailHeading(ct("History", "Historique"), ct("${games.size} completed games", "${games.size} parties terminées"), onBack, !busy, false) }
        item {
            // Export is disabled while busy and when there are no games.
            OutlineButton(ct("Export CSV", "Exporter en CSV"), { exporting = true }, Modifier.fillMaxWidth(), !busy && games.isNotEmpty(), Icons.Outlined.Description)
        }
        if (games.isEmpty()) item {
            EmptyState(Icons.Outlined.History, ct("No games yet", "Aucune partie"), ct("Completed games appear here.", "Les parties terminées s’affichent ici."))
        }
        // Keys combine device and id, so equal ids from different devices stay distinct; a
        // repeated device:id pair would make LazyColumn reject the duplicate key.
        items(games, key = { "${it.device}:${it.id}" }) { game ->
            Panel(Modifier.clickable { pointsQuote = null; removalQuote = null; legacyEarners = emptySet(); viewing.value = game }) { HistoryGame(game, club) }
        }
    }
    // Keyed on the game, the effect asks for its points quote once per selected game and asks
    // again only when a different game is opened. The page's trailing lambda redeems for the
    // chosen member and closes the page from the controller's callback.
    viewing.value?.let { game ->
        LaunchedEffect(game) { controller.historyPointsQuote(game) { pointsQuote = it } }
        HistoryPaymentPage(
            game, club, pointsQuote, busy,
            onDismiss = { viewing.value = null },
            onRemove = DismissRemovingAction(controller, removing),
            onAdjust = { adjusting.value = true },
            overlay = {
                if (adjusting.value) {
                    // Dismissal goes through DismissAdjustAction. The confirm action receives both
                    // adjusting and viewing, so the page and the sheet can close together.
                    HistoryChargeSheet(game, club, busy, DismissAdjustAction(controller, adjusting), AdjustChargeAction(controller, game, adjusting, viewing))
                }
                if (removing.value) {
                    // Keyed on game and legacyEarners, so each change to the earners set sends a
                    // new quote request. The old quote stays shown until the callback replaces it.
                    LaunchedEffect(game, legacyEarners) { controller.gameRemovalQuote(game, legacyEarners) { removalQuote = it } }
                    // The password typed in the sheet goes straight to removeGame with the current
                    // earners. CloseRemoveAction holds both removing and viewing for when the
                    // removal finishes.
                    GameRemovalSheet(game, club, removalQuote, legacyEarners, busy, DismissRemoveAction(controller, removing), { legacyEarners = it }) { password ->
                        controller.removeGame(game, password, legacyEarners, CloseRemoveAction(removing, viewing))
                    }
                }
            },
        ) { member -> controller.redeemHistory(game, member) { viewing.value = null } }
    }
    if (exporting) {
        AppSheet(ct("Export history", "Exporter l’historique"), onDismiss = { exporting = false }, footer = {
            PrimaryButton(ct("Export CSV", "Exporter en CSV"), { exporting = false; exportGames(games, "club-history.csv") }, Modifier.weight(1f), !busy, Icons.Outlined.Description)
        }) {
            // The count shown covers only games whose isRegular is true, while the export itself
            // receives every game.
            ExportSheetContent(ct("All tables · all dates", "Toutes les tables · toutes les dates"), games.count { it.isRegular })
        }
    }
}

/** One completed game: players and score, its table and time, and its charge. */
@Composable
fun HistoryGame(game: ClubGame, club: ClubSnapshot) {
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        UiText("${nameOf(club, game.p1)} ${game.score1}–${game.score2} ${nameOf(club, game.p2)}", fontWeight = FontWeight.Bold, translate = false)
        // If no history table matches the game's tableId, the plain label "Table" is shown in its
        // place.
        UiText("${club.historyTables.firstOrNull { it.id == game.tableId }?.name ?: "Table"} · ${date(game.ended)}", color = muted, fontSize = 12.sp, translate = false)
        // Free games show a green label instead of an amount. Other games show preferences.revenue
        // for the game, formatted in the current language.
        UiText(
            if (game.isFree) ct("FREE game", "Partie GRATUITE") else clubMoney(club.preferences.revenue(game), LocalClubFrench.current),
            color = if (game.isFree) green else ink,
            fontWeight = FontWeight.SemiBold,
        )
    }
}
