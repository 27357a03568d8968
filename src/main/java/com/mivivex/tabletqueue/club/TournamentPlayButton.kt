/*
 * Composable full-width play button for a tournament match; its label and enabled state come from
 * the live, switching and occupied flags plus the match JSON, and pressing it runs PlayMatchAction
 * with the same controller, table and selection state.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.PlayArrow
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import org.json.JSONObject

/**
 * Label priority is live, then switching, then a "paused" or "in_progress" state showing "Resume
 * match", else "Play match". Enabled requires canAct and can_play true with live and occupied
 * false, so a live match shows "Currently on TV" but cannot be pressed.
 */
internal class TournamentPlayButton(private val live: Boolean, private val switching: Boolean, private val match: JSONObject, private val canAct: Boolean, private val occupied: Boolean, private val controller: ClubController, private val table: ClubTable, private val id: Long, private val tableState: TableState, private val selectedState: MutableState<JSONObject?>) { @Composable operator fun invoke(scope: RowScope) { PrimaryButton(if (live) "Currently on TV" else if (switching) "Save current & switch" else if (match.optString("state") in listOf("paused", "in_progress")) "Resume match" else "Play match", PlayMatchAction(controller, table, id, match, tableState, selectedState), Modifier.fillMaxWidth(), canAct && match.optBoolean("can_play") && !live && !occupied, Icons.Outlined.PlayArrow) } }
