/*
 * Shows one tournament's summary card: its name, player and round counts read from the info JSON,
 * a completed badge when status says so, and a button that selects the tournament through
 * SelectTournamentAction while the busy state is false.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AccountTree
import androidx.compose.material.icons.outlined.EmojiEvents
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import org.json.JSONObject

@Composable
internal fun ColumnScope.TournamentPanelContent(
    t: ClubTournament,
    info: JSONObject,
    selected: MutableState<Long?>,
    busyState: State<Boolean>,
) {
    PanelTitle(t.getName())
    // optInt returns 0 for a missing key, so absent counts show as 0 players and 0 rounds.
    UiText(
        ct(
            "${info.optInt("player_count")} players \u00b7 ${info.optInt("total_rounds")} rounds",
            "${info.optInt("player_count")} joueurs \u00b7 ${info.optInt("total_rounds")} tours"
        ),
        color = muted
    )
    // A missing or different status skips the badge; only the exact lowercase value completed
    // shows it.
    if (info.optString("status") ==
        "completed"
    ) {
        Status(
            ct("Completed", "Termin\u00e9"),
            tint = green,
            icon = Icons.Outlined.EmojiEvents
        )
    }
    OutlineButton(
        text = ct("Open bracket \u00b7 Choose tables", "Ouvrir le tableau \u00b7 Choisir les tables"),
        onClick = SelectTournamentAction(
            tournament = t,
            selected = selected
        ),
        enabled = !busyState.value,
        modifier = Modifier.fillMaxWidth(),
        icon = Icons.Outlined.AccountTree
    )
}
