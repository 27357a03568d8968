/*
 * Draws a column that warns about an existing table assignment or lists club tables to pick from,
 * and always ends with a pricing notice. A non-blank assigned value selects the warning, which
 * names target or falls back to a removed-table label. Otherwise each table becomes a choice row.
 * Its status and enabled flag depend on its TableState and on whether any tournament's matches
 * still occupy it. Tapping a row writes that table's id into tableId.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Payments
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class TableStatusColumnContent(
    private val assigned: String,
    private val target: ClubTable?,
    private val club: ClubSnapshot,
    private val states: Map<String, TableState>,
    private val tableId: MutableState<String?>,
    private val busy: Boolean,
) {
  @Composable operator fun invoke(scope: ColumnScope) {
    if (assigned.isNotBlank())
      Notice(
          ct(
              "Assigned to ${target?.name ?: "a removed table"}. Continue this match there to preserve its score and frames.",
              "Attribuée à ${target?.name ?: "une table supprimée"}. Continuez cette rencontre sur cette table pour conserver le score et les manches.",
          ),
          NoticeTone.WARNING,
      )
    else {
      // With no tables this notice shows, and the loop below draws nothing.
      if (club.tables.isEmpty())
        Notice(
            ct(
                "Connect a table before playing. Your tournament is saved.",
                "Connectez une table avant de jouer. Votre tournoi est enregistré.",
            )
        )
      club.tables.forEach { table ->
        val state = states[table.id]
        // A table is taken while any tournament still has an undecided match on it.
        val inPlay =
            club.tournaments.any { tournament ->
              tournament.detail().getJSONArray("matches").objects().any {
                // optLong gives 0 when winner_number is missing, so such a match counts as
                // undecided and holds the table.
                it.optString("table_id") == table.id && it.optLong("winner_number") == 0L
              }
            }
        // A missing state counts as offline. For example, a table that is online but active, or
        // has an undecided match, shows "In play / assigned".
        val available = state?.online == true && !state.active && !inPlay
        // A row is checked when its id equals tableId, and it is disabled while busy or
        // unavailable.
        ChoiceRow(
            table.name,
            "${clubMoney(table.quote(clubNow(), club.preferences).cents, LocalClubFrench.current)} · ${ct(if (state?.online != true) "Offline" else if (!available) "In play / assigned" else "Available", if (state?.online != true) "Hors ligne" else if (!available) "En cours / attribuée" else "Disponible")}",
            tableId.value == table.id,
            remember(tableId, table) { { tableId.value = table.id } },
            available && !busy,
            false,
        )
      }
    }
    Notice(
        ct(
            "Each completed frame is charged at this table's applicable price. Loyalty points do not apply.",
            "Chaque manche terminée suit le tarif applicable à cette table. Aucun point de fidélité.",
        ),
        icon = Icons.Outlined.Payments,
    )
  }
}
