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
            border = BorderStroke(1.dp, Gold),
        ) {
            Row(
                modifier = Modifier.padding(12.dp).fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // When heroPlayerId is null no photo URL is looked up, so the avatar falls back to
                // the name and the initial that club picks for this record.
                TabletAvatar(record.heroPlayerName, Modifier.size(38.dp), photoUrl = record.heroPlayerId?.let { club.photoUrlFor(it) }, initialOverride = club.initialFor(record))
                // weight(1f) gives the text column all the width left in the row, so long names
                // wrap here while the Hide button keeps its size at the row's end.
                Column(modifier = Modifier.padding(start = 10.dp).weight(1f)) {
                    UiText("🎯 Perfect run", color = DarkText, style = MaterialTheme.typography.labelMedium)
                    UiText(record.playerNames, color = DarkText, maxLines = 2)
                    UiText(
                        text = "${record.tableLabel} · ${record.setLengthLabel}",
                        color = muted,
                        style = MaterialTheme.typography.labelSmall,
                    )
                    // The cleared line appears only when displayCleared() returns non-null;
                    // otherwise the card has no fourth text row.
                    record.displayCleared()?.let {
                        UiText(
                            text = it,
                            color = DarkText,
                            style = MaterialTheme.typography.labelSmall,
                            modifier = Modifier.padding(top = 2.dp),
                        )
                    }
                }
                // The card only reports the record id; removing or keeping the card is up to the
                // caller of onHideRecord.
                TextButton(
                    onClick = {
                        onHideRecord(record.id)
                    },
                ) {
                    UiText(ct("Hide this record", "Masquer ce record"))
                }
            }
        }
    }
}
