/*
 * Picks one empty-state message for the player rankings list by testing in a fixed order: a
 * non-blank search, then a non-null table, then the archived flag, and otherwise the create-player
 * prompt. Only the first match is shown, so a search with no results on a filtered table offers
 * Clear search, not Show all tables. Search and archived are read from state on each composition,
 * while table is fixed when the item is built.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Inventory2
import androidx.compose.material.icons.outlined.People
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material.icons.outlined.TableRestaurant
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class PlayerRankingsEmptyStateItem(
    private val search: MutableState<String>,
    private val table: String?,
    private val selectedTable: MutableState<String?>,
    private val onAdd: () -> Unit,
    private val archived: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
    ) {
            // A search made only of spaces counts as blank, so it falls through to the table,
            // archived or default case.
            if (search.value.isNotBlank()) {
                val icon = Icons.Outlined.Search
                val message = ct(
                    "Try another name, player ID or phone number.",
                    "Essayez un autre nom, identifiant ou t\u00e9l\u00e9phone.",
                )
                // Reuse the remembered action unless the search state changed
                val clearSearch = remember(search) { ClearSearchAction(search) }
                EmptyState(
                    icon,
                    "No matching players",
                    message,
                    "Clear search",
                    clearSearch,
                )
            } else if (table != null) {
                val icon = Icons.Outlined.TableRestaurant
                val title = ct("No players for this table yet", "Aucun joueur pour cette table")
                val message = ct(
                    "Players appear here after a completed game on this table.",
                    "Les joueurs apparaissent apr\u00e8s une partie termin\u00e9e sur cette table.",
                )
                val actionLabel = ct("Show all tables", "Afficher toutes les tables")
                // The branch is chosen by the fixed table value, but the action clears the
                // selectedTable state; it is remembered per state object, like the search action.
                val showAllTables = remember(selectedTable) { ShowAllTablesAction(selectedTable) }
                EmptyState(
                    icon,
                    title,
                    message,
                    actionLabel,
                    showAllTables,
                )
            } else if (archived.value) {
                // The archived view offers no action, so both the label and the handler are null.
                EmptyState(
                    Icons.Outlined.Inventory2,
                    "No archived players",
                    "Archived profiles keep their IDs, match history and rewards.",
                    null,
                    null,
                )
            } else {
                // Only this fallback case calls onAdd, which lets the caller create a player.
                EmptyState(
                    Icons.Outlined.People,
                    "No players yet",
                    "Create your first club player. A unique numeric ID will be assigned automatically.",
                    "Create player",
                    onAdd,
                )
            }
    }
}
