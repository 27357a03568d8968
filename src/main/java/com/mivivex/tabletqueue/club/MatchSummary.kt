/*
 * Composable summary block for one tournament match: shows both player names, either the frame
 * score or a legacy-result note, and warning notices driven by the occupied and switching flags
 * and the match's can_play value.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import org.json.JSONObject

/**
 * Blank player names fall back to a translated "To be decided". A missing frames_to_win defaults
 * to 1, so {frames1:2, frames2:1} reads "Frames 2–1 · first to 1". The switching notice embeds the
 * table's live score. The last notice appears only when can_play is false, choosing its text by
 * whether state is "completed".
 */
internal class MatchSummary(private val match: JSONObject, private val occupied: Boolean, private val switching: Boolean, private val tableState: TableState) { @Composable operator fun invoke(scope: ColumnScope) { UiText("${match.optString("player1_name").ifBlank { uiString("To be decided") }} ${ct("vs", "contre")} ${match.optString("player2_name").ifBlank { uiString("To be decided") }}", fontSize = 21.sp, fontWeight = FontWeight.Bold); if (match.optBoolean("legacy_result")) UiText("Legacy result · Winner preserved. The losing frame total was not recorded.", color = muted) else UiText("Frames ${match.optInt("frames1")}–${match.optInt("frames2")} · first to ${match.optInt("frames_to_win", 1)}", color = muted); if (occupied) Notice("Finish the current regular game or other tournament before playing this match.", NoticeTone.WARNING); if (switching) Notice("The current frame, score ${tableState.score1}–${tableState.score2}, breaks, turn, balls and timer will be saved. Resume it from this round whenever you are ready.", NoticeTone.WARNING); if (!match.optBoolean("can_play")) Notice(if (match.optString("state") == "completed") "This match is complete. Its result is preserved." else "Complete all matches in the current round first.") } }
