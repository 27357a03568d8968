/*
 * Renders a lazy-list header item for the players section: a section title with a "Create player"
 * button that calls onAdd when pressed.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Add
import androidx.compose.runtime.Composable

internal class PlayerRankingsHeaderItem(
    private val onAdd: () -> Unit
) {
    @Composable
    operator fun invoke(items: LazyItemScope) {
        // The third argument is the action slot; it builds a new CreatePlayerButton on each
        // composition and invokes it at once, passing onAdd through unchanged.
        SectionTitle(
            "Players",
            "Club player directory",
            { CreatePlayerButton(onAdd)() }
        )
    }
}

/** Action slot of the players section title: the "Create player" button. */
private class CreatePlayerButton(
    private val onAdd: () -> Unit
) {
    @Composable
    operator fun invoke() {
        SoftButton(
            "Create player",
            onAdd,
            icon = Icons.Outlined.Add
        )
    }
}
