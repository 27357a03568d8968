/*
 * Draws the series panel for a table, with the frame score and target, a remote-control hint, and
 * a button that opens a bracket. The button sets one of two bracket-id states. It picks a club
 * tournament with an open match on this table before the table state's own tournament.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight

internal class EasyTableScreenPanelItem(
    private val state: TableState,
    private val club: ClubSnapshot,
    private val table: ClubTable,
    private val clubBracketId: MutableState<Long?>,
    private val bracketId: MutableState<Long?>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        Panel {
            PanelTitle("Series")
            UiText(
                "Frames ${state.sets1}\u2013${state.sets2} \u00b7 first to ${state.setsToWin}",
                fontWeight = FontWeight.Bold
            )
            UiText(
                "Score and finish this tournament frame using the TV remote.",
                color = muted
            )
            OutlineButton(
                "Open bracket", {
                    // Prefer the club tournament that has an unfinished match on this table.
                    var found: ClubTournament? = null
                    for (t in club.tournaments) {
                        // Each tournament's detail JSON is read again on every click, and its
                        // matches array is turned into objects.
                        val matches = t.detail().getJSONArray("matches").objects()
                        if (matches.any { m ->
                                m.optString("table_id") == table.id && m.optLong("winner_number") == 0L
                            }) {
                            found = t
                            break
                        }
                    }
                    val tournament = found
                    // The fallback writes state.tournamentId, which is above zero whenever the
                    // button is enabled.
                    if (tournament != null) clubBracketId.value = tournament.id
                    else bracketId.value = state.tournamentId
                },
                Modifier.fillMaxWidth(),
                state.tournamentId > 0L
            )
        }
    }
}
