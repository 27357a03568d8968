/*
 * Renders the "Your tables" section header as an item in a lazy list.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

@Composable
internal fun LazyItemScope.TablesSectionItem(
    club: ClubSnapshot,
    recovering: Boolean,
    onAdd: () -> Unit,
) {
    SectionTitle(
        title = "Your tables",
        subtitle = "Manage your tables and live games",
        action = if (club.tables.isNotEmpty() && !recovering) {
            { AddTableButton(onAdd) }
        } else {
            null
        },
    )
}
