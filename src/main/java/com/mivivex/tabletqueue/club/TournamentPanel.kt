/*
 * Renders one table's tournaments inside a Panel, reading them from a shared map keyed by table
 * id, and writes back only to two caller-owned states: the selected bracket id and the
 * create-tournament flag. Tournaments arrive as raw JSONObject values, so each id is read only
 * when its summary is tapped.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Add
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import org.json.JSONObject

// Panel listing the table's tournaments; tapping a summary selects its bracket, and the button opens tournament creation.
internal class TournamentPanel(
    private val table: ClubTable,
    private val tournamentState: MutableState<Boolean>,
    private val canAct: Boolean,
    private val tournamentsState: State<Map<String, List<JSONObject>>>,
    private val tableState: TableState,
    private val pending: Boolean,
    private val busyState: State<Boolean>,
    private val bracketIdState: MutableState<Long?>,
) {
    @Composable
    fun LazyItemScope.Content() {
        Panel {
            PanelTitle("Tournaments")
            // A table with no entry in the map is treated like one with an empty list, so both
            // show the empty message.
            val tournaments = tournamentsState.value[table.id] ?: emptyList()
            if (tournaments.isEmpty()) UiText("No tournaments yet", color = muted)
            // Summaries are disabled while busy or pending; a tap stores the tournament's "id" as
            // the bracket id, and getLong throws a JSONException if that key is missing.
            tournaments.forEach { tournament ->
                TournamentSummary(tournament, tableState.active, busyState.value || pending) { bracketIdState.value = tournament.getLong("id") }
            }
            // The create button shows even when the list is empty, and its enabled state depends
            // only on canAct, not on busy or pending.
            OutlineButton("Create tournament", { tournamentState.value = true }, Modifier.fillMaxWidth(), canAct, Icons.Outlined.Add)
        }
    }
}
