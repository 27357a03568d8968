/*
 * Renders one lazy-list item with the sort and table selectors side by side, above a caption. Each
 * selector shows its current choice. A click sets that selector's boolean state to true through a
 * remembered opener, so reacting to the flag is left to the code that owns the state.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class SortAndTableItem(
    private val sorts: List<String>,
    private val sort: PlayerRankingSort,
    private val club: ClubSnapshot,
    private val chooseSortState: MutableState<Boolean>,
    private val table: String,
    private val chooseTableState: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        Column(verticalArrangement = Arrangement.spacedBy(8.dp), modifier = Modifier) {
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top, modifier = Modifier) {
                // sorts is indexed by the enum ordinal, so it needs one label per
                // PlayerRankingSort in declaration order; a shorter list throws
                // IndexOutOfBoundsException.
                SelectField(ct("Sort by", "Classer par"), sorts[sort.ordinal], remember { ChooseSortOpener(chooseSortState) }, modifier = Modifier.weight(1f))
                // The name is shown only when table equals the id of one of club.tables; any id
                // not found there falls back to the all-tables label.
                SelectField(
                    label = ct("Table", "Table"),
                    value = table.takeIf { id -> club.tables.any { it.id == id } }
                        ?.let { id -> club.tables.firstOrNull { it.id == id }?.name } ?: ct("All tables", "Toutes les tables"),
                    onClick = remember { ChooseTableOpener(chooseTableState) },
                    modifier = Modifier.weight(1f),
                    enabled = true,
                )
            }
            UiText(ct("Breaks: selected table · Points: all tables", "Breaks : table choisie · Points : toutes les tables"), color = muted, fontSize = 12.sp)
        }
    }
}
