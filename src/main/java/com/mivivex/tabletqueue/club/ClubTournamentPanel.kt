/*
 * Shows one tournament match from its JSON record: the two player names, the frame score against
 * the frames needed to win, an optional status line and an optional play button. The status line
 * and the button label both depend on whether the match's table id matches one of the club's
 * tables.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.EmojiEvents
import androidx.compose.material.icons.outlined.PlayArrow
import androidx.compose.material.icons.outlined.TableRestaurant
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import org.json.JSONObject

@Composable
internal fun ColumnScope.ClubTournamentPanel(m: JSONObject, club: ClubSnapshot, busy: Boolean, selected: MutableState<Long?>) {
    // A blank or missing player name falls back to a placeholder label.
    val p1 = m.optString("player1_name").ifBlank { ct("To be decided", "À déterminer") }
    val p2 = m.optString("player2_name").ifBlank { ct("To be decided", "À déterminer") }
    UiText("$p1  ${ct("vs", "contre")}  $p2", fontWeight = FontWeight.Bold, fontSize = 18.sp)
    UiText(ct("Frames ${m.optInt("frames1")}–${m.optInt("frames2")} · First to ${m.optInt("frames_to_win")}", "Manches ${m.optInt("frames1")}–${m.optInt("frames2")} · Objectif ${m.optInt("frames_to_win")}"), color = muted)
    // A table id that matches no club table counts as unassigned.
    val assignedTable = club.tables.firstOrNull { it.id == m.optString("table_id") }
    // A positive winner number takes priority over table status. With neither, no status line
    // appears. A state such as "in_progress" displays as "in progress".
    if (m.optLong("winner_number") > 0) Status(ct("${nameOf(club, m.getLong("winner_number"))} won", "${nameOf(club, m.getLong("winner_number"))} a gagné"), green, Icons.Outlined.EmojiEvents)
    else if (assignedTable != null) Status("${assignedTable.name} · ${m.optString("state").replace('_', ' ')}", burgundy, Icons.Outlined.TableRestaurant)
    // The button appears only when can_play is true and is disabled while busy.
    if (m.optBoolean("can_play")) OutlineButton(
        ct(if (assignedTable == null) "Choose table & play" else "Open assigned match", if (assignedTable == null) "Choisir la table et jouer" else "Ouvrir la rencontre attribuée"),
        SelectMatchAction(m, selected), Modifier.fillMaxWidth(), enabled = !busy, icon = Icons.Outlined.PlayArrow
    )
}
