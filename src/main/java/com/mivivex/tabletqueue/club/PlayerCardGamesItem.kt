/*
 * Renders one list item showing a page of a player's recent games across all tables, with a range
 * header, one row per game and previous/next paging controls. The caller passes the already-sliced
 * page in games, the full list in allGames for counting, and the current and last zero-based page
 * indices. The buttons only write the shared gamesPage state, so the caller must slice the next
 * page and build this item again with the new values.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CalendarToday
import androidx.compose.material.icons.outlined.ChevronLeft
import androidx.compose.material.icons.outlined.ChevronRight
import androidx.compose.material.icons.outlined.EmojiEvents
import androidx.compose.material3.Divider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class PlayerCardGamesItem(
    private val currentPage: Int,
    private val allGames: List<ClubGame>,
    private val games: List<ClubGame>,
    private val player: ClubPlayer,
    private val club: ClubSnapshot,
    private val gamesPage: MutableIntState,
    private val lastPage: Int,
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        Panel {
            // The range below starts at currentPage * 10 + 1 and is capped at allGames.size. For
            // example, page index 2 with 23 games reads 21–23 of 23.
            PanelTitle("Recent games · all tables")
            // Pages hold 10 games each.
            UiText(
                ct(
                    "${currentPage * 10 + 1}–${minOf((currentPage + 1) * 10, allGames.size)} of ${allGames.size} games",
                    "${currentPage * 10 + 1}–${minOf((currentPage + 1) * 10, allGames.size)} sur ${allGames.size} parties"
                ),
                color = muted,
                fontSize = 13.sp
            )
            games.forEachIndexed { index, game ->
                val playerWon = game.winner == player.number && !game.draw
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
                    // Draws get the calendar icon and decided games get the trophy.
                    IconTile(if (game.draw) Icons.Outlined.CalendarToday else Icons.Outlined.EmojiEvents)
                    Column(modifier = Modifier.weight(1f)) {
                        UiText("${nameOf(club, game.p1)} ${game.score1}–${game.score2} ${nameOf(club, game.p2)}", fontWeight = FontWeight.SemiBold)
                        // The table is looked up by id in historyTables. When no entry matches,
                        // the plain label "Table" is shown instead of a name.
                        val table = club.historyTables.find { it.id == game.tableId }
                        UiText("${table?.name ?: "Table"} · ${date(game.ended)}", color = muted, fontSize = 12.sp)
                        UiText(
                            when {
                                // Branch order matters. A non-regular game is labelled a
                                // tournament frame before the free check runs. The unknown-charge
                                // label can only appear for regular games that are not free.
                                !game.isRegular -> "Tournament frame · no loyalty points"
                                game.isFree -> ct("FREE game · ${game.pointsUsed} points used", "Partie GRATUITE · ${game.pointsUsed} points utilisés")
                                game.chargeUnknown -> "Charge not recovered"
                                else -> "Paid game"
                            },
                            color = muted,
                            fontSize = 12.sp
                        )
                    }
                    // The draw case is checked first, so the status is Draw, Win or Loss. Only a
                    // win is coloured green.
                    Status(
                        when {
                            game.draw -> "Draw"
                            playerWon -> "Win"
                            else -> "Loss"
                        },
                        if (playerWon) green else muted,
                        Icons.Outlined.EmojiEvents
                    )
                }
                // Dividers go between rows only, so nothing is drawn after the last game.
                if (index != games.lastIndex) Divider(color = line)
            }
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // The click lambda is remembered with currentPage as a key, so it is rebuilt when
                // the page changes. Without that key it would keep writing a stale page index.
                // Previous is disabled on page index 0.
                OutlineButton(
                    ct("Previous", "Précédent"),
                    remember(gamesPage, currentPage) { { gamesPage.intValue = currentPage - 1 } },
                    Modifier.weight(1f),
                    enabled = currentPage > 0,
                    icon = Icons.Outlined.ChevronLeft
                )
                // Both indices are shown one-based. For example, currentPage 0 with lastPage 2
                // reads "1 / 3".
                UiText(ct("${currentPage + 1} / ${lastPage + 1}", "${currentPage + 1} / ${lastPage + 1}"), color = muted, fontSize = 13.sp)
                // Next is enabled only while currentPage is below lastPage, so this button never
                // moves the index past the last page.
                OutlineButton(
                    ct("Next", "Suivant"),
                    remember(gamesPage, currentPage) { { gamesPage.intValue = currentPage + 1 } },
                    Modifier.weight(1f),
                    enabled = currentPage < lastPage,
                    icon = Icons.Outlined.ChevronRight
                )
            }
        }
    }
}
