/*
 * Exports the club's regular games as a CSV file to the given URI, using a store snapshot for any
 * preferences or game list passed as null. Player and table names are joined in from that same
 * snapshot. After a successful write it posts a status message and then runs done on the main
 * dispatcher.
 */
package com.mivivex.tabletqueue.club

import android.net.Uri
import java.math.BigDecimal
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ClubController.exportHistoryWriter(
    prefs: ClubPreferences?,
    games: List<ClubGame>?,
    uri: Uri,
    done: () -> Unit,
) {
    val current = store.snapshot()
    val players = current.players.associateBy(ClubPlayer::number)
    // Names come only from history tables, so an unknown table id gives an empty cell.
    val tables = current.historyTables.associateBy(ClubTable::id)
    val reportPrefs = prefs ?: current.preferences
    // Only games passing isRegular become rows.
    val regularGames = (games ?: current.games).filter(ClubGame::isRegular)
    // Revenue is read as hundredths, so 1250 prints as 12.50; an unknown charge leaves the cell
    // empty.
    val rows = regularGames.map { game ->
        listOf(reportPrefs.day(game), reportPrefs.zone, tables[game.tableId]?.name, game.payer, game.elapsedSeconds(),
            game.started, game.ended,
            game.p1, players[game.p1]?.name, game.score1,
            game.p2, players[game.p2]?.name, game.score2,
            game.winner, game.draw, game.break1, game.break2, game.free1, game.free2,
            game.points1, game.points2,
            if (game.chargeUnknown) "" else BigDecimal.valueOf(reportPrefs.revenue(game), 2).toPlainString(),
            game.device, game.id,
        // every CSV cell is quoted, inner quotes doubled
        ).joinToString(",") { "\"${(it ?: "").toString().replace("\"", "\"\"")}\"" }
    }
    // Mode "wt" truncates old content; a null stream throws, skipping the message and done.
    context.contentResolver.openOutputStream(uri, "wt")
        ?.bufferedWriter()
        ?.use { out ->
            out.write(
                "Business date,Timezone,Table,Payer ID,Elapsed seconds,Started at,Ended at,Player 1 ID,Player 1," +
                    "Score 1,Player 2 ID,Player 2,Score 2,Winner ID,Draw,Break 1,Break 2,Free 1,Free 2," +
                    "Points used by player 1,Points used by player 2,Estimated revenue ${reportPrefs.currencyCode}," +
                    "TV ID,Match ID\n${rows.joinToString("\n")}",
            )
        }
        ?: error("Could not write history.")
    _message.value = "Match history exported."
    withContext(Dispatchers.Main) { done() }
}
