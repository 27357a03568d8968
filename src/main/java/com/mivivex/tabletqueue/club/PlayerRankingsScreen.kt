/*
 * Shows the club's player directory as one scrolling list: a header, a rotating break-record
 * banner, search, sort and table filters, an archived toggle, ranked player cards and a footer.
 * Ranking is computed from the club snapshot for the chosen table, archive state and sort, then
 * narrowed by the search text. Only a growing prefix of the results is rendered, and the count
 * grows in steps of 50. Filter choices survive recreation through saved state, and every filter
 * change resets both the shown count and the scroll position.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Archive
import androidx.compose.material.icons.outlined.ArrowDropDown
import androidx.compose.material.icons.outlined.ChevronRight
import androidx.compose.material.icons.outlined.PersonAdd
import androidx.compose.material.icons.outlined.TableBar
import androidx.compose.material3.Divider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Renders the directory for one club snapshot; onPlayer opens a card, onAdd starts adding a
 * player, and recordFocusKey picks which break record the banner shows first.
 */
@Composable
fun PlayerRankingsScreen(
    club: ClubSnapshot,
    onPlayer: (ClubPlayer) -> Unit,
    onAdd: () -> Unit,
    onHideRecord: (String) -> Unit = {},
    recordFocusKey: String? = null
) {
    var search by rememberSaveable { mutableStateOf("") }
    val archivedState = rememberSaveable { mutableStateOf(false) }
    var archived by archivedState
    var selectedTable by rememberSaveable { mutableStateOf<String?>(null) }
    // The sort is saved as the enum's name because a String can be saved directly; it is turned
    // back into the enum with valueOf further down.
    var sortKey by rememberSaveable { mutableStateOf(PlayerRankingSort.MAX_BREAK.name) }
    // Plain remember rather than rememberSaveable, so an open sheet is not restored after the
    // activity is recreated.
    var sortSheetOpen by remember { mutableStateOf(false) }
    var tableSheetOpen by remember { mutableStateOf(false) }
    val recordIndexState = rememberSaveable { mutableIntStateOf(0) }
    var recordIndex by recordIndexState
    val directoryListState = rememberLazyListState()
    LaunchedEffect(club.breakRecords, recordFocusKey) {
        // indexOfFirst gives -1 when the key is null or absent, and that becomes 0. For example,
        // with keys [a, b, c] and focus "c" the index is 2; with focus "z" it is 0.
        recordIndex = club.breakRecords.indexOfFirst { it.key == recordFocusKey }.coerceAtLeast(0)
        if (recordFocusKey != null && club.breakRecords.any { it.key == recordFocusKey }) {
            // Suspends until the next frame, so the scroll starts after the recomposition that
            // shows the chosen record.
            withFrameNanos { }
            directoryListState.animateScrollToItem(0)
        }
    }
    // A saved table id whose table no longer exists acts as "all tables", but the saved value
    // itself is kept.
    val tableId = selectedTable?.takeIf { id -> club.tables.any { it.id == id } }
    val sort = PlayerRankingSort.valueOf(sortKey)
    // Search is not a key here, so typing only re-filters and never re-ranks. Each entry keeps the
    // rank it got from the full ranking.
    val rankedPlayers = remember(club.players, club.games, tableId, archived, sort) {
        playerRankings(club, tableId, archived, sort)
    }
    val filteredPlayers = remember(rankedPlayers, search) {
        rankedPlayers.filter { PlayerContact.matches(it.player, search) }
    }
    // The keys reset the count to 50 whenever search, archive state, table or sort changes.
    var visiblePlayerCount by rememberSaveable(search, archived, tableId, sortKey) { mutableIntStateOf(PlayerBatchSize) }
    // With 50 allowed and 30 matches, 30 rows are shown.
    val shownCount = minOf(visiblePlayerCount, filteredPlayers.size)
    val rankingSignature = "${sort.name}|$archived|${tableId.orEmpty()}|$search"
    val batchDescription = playerBatchDescription(shownCount, filteredPlayers.size)
    LaunchedEffect(search, archived, tableId, sortKey) {
        directoryListState.scrollToItem(0)
    }
    // Loads the next batch of 50 rows when the list reaches the end of the shown ones
    AutoLoadPlayerBatch(directoryListState, rankingSignature, shownCount, filteredPlayers.size) {
        // With 50 shown of 120, the count becomes 100, and on the next load it is capped at 120.
        visiblePlayerCount = (shownCount + PlayerBatchSize).coerceAtMost(filteredPlayers.size)
    }
    // Holds the numbers of everyone seated in games at the chosen table that have
    // removedAt == 0L. It is null when no table is chosen, so the counts below then include every
    // player.
    val tableMemberNumbers = remember(club.games, tableId) {
        if (tableId == null) return@remember null
        club.games.asSequence()
            .filter { it.tableId == tableId && it.removedAt == 0L }
            .flatMap { sequenceOf(it.p1, it.p2) }
            .toSet()
    }
    // Both counts follow the table filter but ignore the search text; they only feed the archive
    // toggle label.
    val activePlayers = club.players.count {
        !it.archived && (tableMemberNumbers == null || it.number in tableMemberNumbers)
    }
    val archivedPlayers = club.players.count {
        it.archived && (tableMemberNumbers == null || it.number in tableMemberNumbers)
    }
    // Labels are looked up by sort.ordinal, so this list must follow PlayerRankingSort's
    // declaration order.
    val sortOptions = listOf(
        ct("Max break", "Meilleur break"),
        ct("Loyalty points", "Points de fidélité"),
        ct("Name", "Nom")
    )
    LazyColumn(
        modifier = Modifier
            .testTag("player-directory-list")
            .semantics { stateDescription = batchDescription },
        state = directoryListState,
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        item { PlayerRankingsHeaderItem(onAdd)(this) }
        // coerceIn keeps the index in range if the record list shrank, for example index 5 with 3
        // records becomes 2. maxOf avoids the empty range (0, -1), which would make coerceIn
        // throw; with no records getOrNull returns null and no banner is shown.
        club.breakRecords.getOrNull(recordIndex.coerceIn(0, maxOf(0, club.breakRecords.lastIndex)))?.let { record ->
                item(key = "record-banner") {
                    RecordNoticeItem(record, club, onHideRecord, recordIndexState)(this)
                }
        }

        item {
                SearchField(search, { search = it }, ct("Search players", "Rechercher un joueur"), testTag = "player-search")
            }
            item {
                LazyRow(Modifier.testTag("player-controls"), contentPadding = PaddingValues(end = 4.dp), horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                    item {
                        UiChip(
                            sortOptions[sort.ordinal],
                            Icons.Outlined.ArrowDropDown,
                            onClick = { sortSheetOpen = true },
                            contentDescription = ct("Sort players", "Classer les joueurs")
                        )
                    }
                    item {
                        UiChip(
                            tableId?.let { id -> club.tables.firstOrNull { it.id == id }?.name }
                                ?: ct("All tables", "Toutes les tables"),
                            Icons.Outlined.TableBar,
                            if (tableId == null) null else burgundy,
                            { tableSheetOpen = true },
                            contentDescription = ct("Filter by table", "Filtrer par table")
                        )
                    }
                }
            }
            item {
                // The button names the group you would switch to, along with that group's count.
                val archivedLabel = if (archived) {
                    ct("SHOW ACTIVE PLAYERS ($activePlayers)", "AFFICHER LES JOUEURS ACTIFS ($activePlayers)")
                } else {
                    ct("SHOW ARCHIVED PLAYERS ($archivedPlayers)", "AFFICHER LES JOUEURS ARCHIVÉS ($archivedPlayers)")
                }
                GhostButton(archivedLabel, Icons.Outlined.Archive, wide = true) { archived = !archived }
            }
            item { ArchivedSegmentItem(activePlayers, archivedPlayers, archivedState)(this) }
            // The message and its action are checked in the same order: search first, then table,
            // then archive state, with the add button only for an empty active list.
            if (filteredPlayers.isEmpty()) item {
                Column(Modifier.fillMaxWidth().padding(top = 32.dp), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    UiText(if (search.isNotBlank()) ct("No player matches $search", "Aucun joueur pour « $search »") else if (tableId != null) ct("No players at this table", "Aucun joueur à cette table") else if (archived) ct("No archived players", "Aucun joueur archivé") else ct("No players yet", "Aucun joueur pour le moment"), style = MaterialTheme.typography.titleLarge)
                    UiText(if (search.isNotBlank()) ct("Try a name, number, phone, or email.", "Essayez un nom, un numéro, un téléphone ou un courriel.") else if (tableId != null) ct("Choose another table or check player movement.", "Choisissez une autre table ou vérifiez le déplacement des joueurs.") else if (archived) ct("Archived players will appear here.", "Les joueurs archivés s’afficheront ici.") else ct("Add a player to start loyalty tracking.", "Ajoutez un joueur pour suivre les points de fidélité."), style = MaterialTheme.typography.bodyMedium, color = muted)
                    when {
                        search.isNotBlank() -> GhostButton(ct("CLEAR SEARCH", "EFFACER LA RECHERCHE")) { search = "" }
                        tableId != null -> GhostButton(ct("ALL TABLES", "TOUTES LES TABLES")) { selectedTable = null }
                        !archived -> PrimaryButton(ct("ADD PLAYER", "AJOUTER UN JOUEUR"), onAdd, Modifier.testTag("empty-add-player"), icon = Icons.Outlined.PersonAdd)
                        else -> GhostButton(ct("VIEW ACTIVE PLAYERS", "VOIR LES JOUEURS ACTIFS")) { archived = false }
                    }
                }
            }
            // Player numbers are the item keys, so they must be unique across the filtered list;
            // Compose rejects duplicate keys.
            items(
                filteredPlayers.take(shownCount),
                key = { it.player.number }
            ) { entry ->
                RankedPlayerCard(entry, sort, onPlayer)
            }
            if (filteredPlayers.isNotEmpty()) {
                // While rows remain hidden, the key combines the ranking signature and the shown
                // count, so each batch and each filter combination gets its own marker; once
                // everything is shown it becomes "players-end".
                item(
                    key = if (shownCount < filteredPlayers.size) playerBatchMarker(rankingSignature, shownCount) else "players-end"
                ) {
                UiText(
                    playerBatchDescription(shownCount, filteredPlayers.size),
                    Modifier.fillMaxWidth(),
                    color = muted,
                    fontSize = 12.sp,
                    textAlign = TextAlign.Center
                )
                }
            }
        item { PlayerBatchFooterItem(shownCount, filteredPlayers)(this) }
    }
    if (sortSheetOpen) {
        // The chosen index is mapped back through values() and saved by name, which matches how
        // sortKey is read.
        ChoiceSheet(ct("Sort players", "Classer les joueurs"), sortOptions, sort.ordinal, onDismiss = { sortSheetOpen = false }) { sortKey = PlayerRankingSort.values()[it].name }
    }
    if (tableSheetOpen) AppSheet(ct("Filter by table", "Filtrer par table"), onDismiss = { tableSheetOpen = false }) {
        // Picking any row applies the filter and closes the sheet in the same click.
        ChoiceRow(ct("All tables", "Toutes les tables"), selected = tableId == null, onClick = { selectedTable = null; tableSheetOpen = false })
        club.tables.forEach { table -> ChoiceRow(table.name, selected = tableId == table.id, onClick = { selectedTable = table.id; tableSheetOpen = false }) }
    }
}

/**
 * Draws one ranked entry: rank, avatar, name, number and optional phone in the top row, then max
 * break, club points and games played below a divider. Tapping anywhere on the panel calls
 * onPlayer with this player.
 */
@Composable
internal fun RankedPlayerCard(entry: RankedClubPlayer, sort: PlayerRankingSort, onPlayer: (ClubPlayer) -> Unit) {
    val player = entry.player
    Panel(Modifier.clickable { onPlayer(player) }, 16, 12) {
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
            // Rank 1 is shown in amber except under the name sort, where the position is
            // alphabetical and not a ranking. The minimum width keeps ranks of different digit
            // counts from shifting the avatar.
            UiText("${entry.rank}", Modifier.widthIn(min = 22.dp), color = if (entry.rank == 1 && sort != PlayerRankingSort.NAME) amber else muted, fontSize = 24.sp, fontFamily = ClubDisplay)
            Avatar(player, 46)
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(3.dp)) {
                Text(player.name, fontSize = 17.sp, fontWeight = FontWeight.Bold)
                UiText("PLAYER #${player.number}", color = muted, fontSize = 12.sp)
                player.phone?.let { Text(it, color = muted, fontSize = 12.sp) }
            }
            UiIcon(Icons.Outlined.ChevronRight, "Open player card", tint = muted)
        }
        Divider(color = line)
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(14.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                UiText(ct("Max break", "Meilleur break"), color = muted, fontSize = 12.sp)
                UiText("${entry.stats.maxBreak}", color = burgundy, fontSize = 30.sp, fontFamily = ClubDisplay, lineHeight = 34.sp)
            }
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                UiText(ct("Club points", "Points du club"), color = muted, fontSize = 12.sp)
                // The "Club points" figure comes from the player's stamps count, not from the
                // ranking stats.
                UiText("${player.stamps}", color = green, fontSize = 30.sp, fontFamily = ClubDisplay, lineHeight = 34.sp)
            }
            UiText(
                ct(
                    "${entry.stats.played} " + (if (entry.stats.played == 1) "game played" else "games played"),
                    "${entry.stats.played} " + (if (entry.stats.played == 1) "partie jouée" else "parties jouées")
                ),
                Modifier.weight(1f),
                color = muted,
                fontSize = 12.sp,
                textAlign = TextAlign.End
            )
        }
    }
}
