package com.mivivex.tabletqueue.club

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Inventory2
import androidx.compose.material.icons.outlined.People
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material.icons.outlined.TableRestaurant
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

/**
 * Shows one empty state in priority order: an active search first, then a table filter, then the
 * archived view, then an empty club.
 */
internal class PlayerRankingsEmptyStateItem(
    private val search: MutableState<String>,
    private val table: String?,
    private val selectedTable: MutableState<String?>,
    private val onAdd: () -> Unit,
    private val archived: MutableState<Boolean>
) : Function3<LazyItemScope, Composer, Int, Unit> {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(
        scope: LazyItemScope,
        composer: Composer,
        changed: Int
    ) {
        // Skip when the caller reports no changes and the composer allows skipping
        if (changed and 0x51 != 16 || !composer.skipping) {
            if (isTraceInProgress())
                traceEventStart(
                    -645934700,
                    changed,
                    -1,
                    "com.mivivex.tabletqueue.club.PlayerRankingsScreen.<anonymous>.<anonymous> (PlayerRankingsScreen.kt:81)"
                )
            // Whitespace-only text counts as no search, so it falls through to the table check.
            if (search.value.isNotBlank()) {
                // Each branch opens its own group, so switching branches drops the other branch's
                // remembered action rather than reusing it.
                composer.startReplaceableGroup(1988495280)
                val icon = Icons.Outlined.Search
                // ct receives the English text first, then the French text.
                val message = ct(
                    "Try another name, player ID or phone number.",
                    "Essayez un autre nom, identifiant ou t\u00e9l\u00e9phone.",
                    composer,
                    54
                )
                composer.startReplaceableGroup(1988495451)
                val searchChanged = composer.changed(search)
                // Reuse the remembered action unless the search state changed
                var clearSearch = composer.rememberedValue()
                if (searchChanged || clearSearch == Composer.Empty) {
                    clearSearch = ClearSearchAction(search)
                    composer.updateRememberedValue(clearSearch)
                }
                composer.endReplaceableGroup()
                EmptyState(
                    icon,
                    "No matching players",
                    message,
                    "Clear search",
                    clearSearch as () -> Unit,
                    composer,
                    3120,
                    0
                )
                composer.endReplaceableGroup()
            } else if (table != null) {
                composer.startReplaceableGroup(1988495492)
                val icon = Icons.Outlined.TableRestaurant
                val title = ct("No players for this table yet", "Aucun joueur pour cette table", composer, 54)
                val message = ct(
                    "Players appear here after a completed game on this table.",
                    "Les joueurs apparaissent apr\u00e8s une partie termin\u00e9e sur cette table.",
                    composer,
                    54
                )
                val actionLabel = ct("Show all tables", "Afficher toutes les tables", composer, 54)
                // Rebuilds the action only when a different selectedTable state object is passed
                // in; value changes inside it keep the same action.
                composer.startReplaceableGroup(1988495787)
                val tableChanged = composer.changed(selectedTable)
                var showAllTables = composer.rememberedValue()
                if (tableChanged || showAllTables == Composer.Empty) {
                    showAllTables = ShowAllTablesAction(selectedTable)
                    composer.updateRememberedValue(showAllTables)
                }
                composer.endReplaceableGroup()
                EmptyState(
                    icon,
                    title,
                    message,
                    actionLabel,
                    showAllTables as () -> Unit,
                    composer,
                    0,
                    0
                )
                composer.endReplaceableGroup()
            } else if (archived.value) {
                composer.startReplaceableGroup(1988495834)
                // The archived view has no button, so both the label and the callback are null.
                EmptyState(
                    Icons.Outlined.Inventory2,
                    "No archived players",
                    "Archived profiles keep their IDs, match history and rewards.",
                    null,
                    null,
                    composer,
                    432,
                    24
                )
                composer.endReplaceableGroup()
            } else {
                composer.startReplaceableGroup(1988495979)
                // onAdd is passed straight through without being remembered, so each new instance
                // of this item gives EmptyState a new reference.
                EmptyState(
                    Icons.Outlined.People,
                    "No players yet",
                    "Create your first club player. A unique numeric ID will be assigned automatically.",
                    "Create player",
                    onAdd,
                    composer,
                    3504,
                    0
                )
                composer.endReplaceableGroup()
            }
            if (isTraceInProgress())
                traceEventEnd()
        } else
            composer.skipToGroupEnd()
    }
}
