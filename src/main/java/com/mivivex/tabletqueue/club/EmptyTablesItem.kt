/*
 * Shows what a club with no tables sees: a small gap, then an empty-state card that asks the user
 * to pair a table's TV and offers an add action wired to onAdd.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.TableRestaurant
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun LazyItemScope.EmptyTablesItem(onAdd: () -> Unit) {
    // Puts 8 dp of space before the empty-state card inside this lazy item.
    Spacer(Modifier.height(8.dp))
    EmptyState(
        icon = Icons.Outlined.TableRestaurant,
        title = "Connect your first table",
        body = "Open Snooker Pilot on the table's TV, then enter its pairing code here to connect.",
        actionLabel = "Add a table",
        onAction = onAdd,
    )
}
