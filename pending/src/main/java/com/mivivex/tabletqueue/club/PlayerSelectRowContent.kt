/*
 * Draws one row of a single-choice player picker. All rows share the draft state, which holds the
 * chosen player number. A row is disabled when the player is archived or their number is in the
 * excluded list. A disabled row blocks both row clicks and the checkbox. The box is ticked
 * whenever the draft equals this player's number.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Divider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableLongState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

private class PlayerSelectRowContent(private val excluded: List<Long>, private val draft: MutableLongState) {
    @Composable operator fun invoke(p: ClubPlayer) {
        val disabled = p.archived || excluded.contains(p.number)
        Row(modifier = Modifier.fillMaxWidth().clickable(enabled = !disabled, onClick = PlayerSelectRowSelect(p, draft)).padding(vertical = 4.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
            // Archived wins over excluded when choosing the label, so an archived player who is
            // also excluded shows Archived.
            PlayerIdentityRow(p, if (p.archived) "Archived" else if (disabled) "Not available for this selection" else "Available", Modifier.weight(1f), available = !disabled)
            Checkbox(checked = draft.longValue == p.number, onCheckedChange = PlayerSelectRowToggle(disabled, p, draft), enabled = !disabled)
        }
        Divider(color = line)
    }
}
