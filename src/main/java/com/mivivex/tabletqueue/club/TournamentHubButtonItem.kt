/*
 * Renders a full-width outlined button with a trophy icon, and tapping it sets tournamentHub to
 * true.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.EmojiEvents
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

@Composable
private fun LazyItemScope.TournamentHubButtonItem(tournamentHub: MutableState<Boolean>) {
    OutlineButton(
        text = ct("Club tournaments · Any table", "Tournois du club · Toutes les tables"),
        onClick = remember { TournamentHubOpener(tournamentHub) },
        modifier = Modifier.fillMaxWidth(),
        icon = Icons.Outlined.EmojiEvents,
    )
}
