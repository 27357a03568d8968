/*
 * Draws the tournament header in a column: a status title, player and round counts, a Manage
 * toggle and the set-win targets. When manage is on, edit and delete buttons are added below. The
 * buttons only write the shared manage, editing and deleting states, so whoever observes those
 * states does the real edit or delete.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.DeleteOutline
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material.icons.outlined.EmojiEvents
import androidx.compose.material.icons.outlined.Tune
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import org.json.JSONObject

internal class TournamentBracketPanelContent(
    private val t: JSONObject?,
    private val canAct: Boolean,
    private val state: TableState,
    private val error: String?,
    private val busy: Boolean,
    private val deleteBlocked: String?,
    private val manage: MutableState<Boolean>,
    private val total: Int,
    private val c: ClubController,
    private val detail: JSONObject?,
    private val editing: MutableState<JSONObject?>,
    private val deleting: MutableState<Boolean>
) {
    @Composable
    operator fun ColumnScope.invoke() {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconTile(Icons.Outlined.EmojiEvents)
            Spacer(Modifier.width(12.dp))
            Column(Modifier.weight(1f)) {
                // A status such as "in_progress" shows as "In progress". A null t shows
                // "Tournament". If t exists but has no status key, the text is empty, because
                // optString returns "" rather than null.
                UiText(
                    t?.optString("status")?.replace('_', ' ')?.replaceFirstChar { it.uppercase() }
                        ?: "Tournament", fontSize = 20.sp, fontWeight = FontWeight.Bold
                )
                UiText("${t?.optInt("player_count") ?: 0} players · $total rounds", color = muted)
            }
            // The toggle lambda is remembered with manage as its key, so the same lambda is kept
            // across recompositions. The button is disabled while busy.
            SoftButton(
                ct("Manage", "Gérer"),
                remember(manage) { { manage.value = !manage.value } },
                icon = Icons.Outlined.Tune, enabled = !busy
            )
        }
        // Sets needed to win a match: a majority of the configured sets
        val setWin = (t?.optInt("sets_total", 1) ?: 1) / 2 + 1
        // The final uses the same majority rule: 7 sets gives 7/2+1 = 4. A null t or a missing key
        // gives 1/2+1 = 1.
        val finalWin = (t?.optInt("final_sets_total", 1) ?: 1) / 2 + 1
        UiText("Rounds: first to $setWin  ·  Final: first to $finalWin", color = muted, fontSize = 13.sp)
        if (manage.value) {
            // Editing gets a fresh copy of detail, parsed from its text, so changes in the form do
            // not alter detail. A null detail makes the click do nothing.
            OutlineButton(
                "Edit tournament",
                { detail?.let { editing.value = JSONObject(it.toString()) } },
                enabled = canAct, icon = Icons.Outlined.Edit, modifier = Modifier.fillMaxWidth()
            )
            // This button only sets deleting. It is enabled only when online, with no error, not
            // busy and no deleteBlocked reason.
            OutlineButton(
                ct("Delete tournament", "Supprimer le tournoi"), { deleting.value = true },
                enabled = state.online && error == null && !busy && deleteBlocked == null,
                icon = Icons.Outlined.DeleteOutline, modifier = Modifier.fillMaxWidth()
            )
            // Any blocking reason is shown as a warning below the disabled delete button.
            deleteBlocked?.let { Notice(it, NoticeTone.WARNING) }
        }
    }
}
