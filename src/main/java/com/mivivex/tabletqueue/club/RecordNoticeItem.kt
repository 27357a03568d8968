package com.mivivex.tabletqueue.club

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Content of the lazy list item that shows a break record as an achievement card.
internal class RecordNoticeItem(
    private val record: BreakRecordNotice,
    private val club: ClubSnapshot,
    private val onHideRecord: (String) -> Unit,
    private val recordPageState: MutableIntState,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        Surface(
            shape = RoundedCornerShape(MiviVexTokens.Shape.Card),
            color = MiviVexTokens.Achievement,
            border = BorderStroke(1.dp, MiviVexTokens.gold),
        ) {
            Row(
                modifier = Modifier.padding(12.dp).fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The first record holder's photo or initials; an unknown player shows no avatar.
                club.players.firstOrNull { it.number == record.members.first() }?.let { Avatar(it, 38) }
                // weight(1f) gives the text column all the width left in the row, so long names
                // wrap here while the Hide button keeps its size at the row's end.
                Column(modifier = Modifier.padding(start = 10.dp).weight(1f)) {
                    UiText("🎯 Perfect run", color = ink, style = MaterialTheme.typography.labelMedium)
                    UiText(record.members.joinToString(" & ") { nameOf(club, it) }, color = ink, maxLines = 2)
                    UiText(
                        text = "${club.tables.firstOrNull { it.id == record.tableId }?.name.orEmpty()} · ${record.maxBreak}",
                        color = muted,
                        style = MaterialTheme.typography.labelSmall,
                    )
                    // The "Previous record" line appears only when the record beat an earlier one;
                    // otherwise the card has no fourth text row.
                    record.previous.takeIf { it > 0 }?.let { ct("Previous record: $it", "Record précédent : $it") }?.let {
                        UiText(
                            text = it,
                            color = ink,
                            style = MaterialTheme.typography.labelSmall,
                            modifier = Modifier.padding(top = 2.dp),
                        )
                    }
                }
                // The card only reports the record key; removing or keeping the card is up to the
                // caller of onHideRecord.
                TextButton(
                    onClick = HideRecordAction(onHideRecord, record),
                ) {
                    UiText(ct("Hide this record", "Masquer ce record"))
                }
            }
        }
    }
}
