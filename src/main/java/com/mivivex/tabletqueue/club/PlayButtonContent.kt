/*
 * Draws the full-width play button for one match: the label depends on whether assigned is blank,
 * and clicking runs a PlayOnTableAction built from the same table, match and selection state.
 */
package com.mivivex.tabletqueue.club

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.PlayArrow
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

@Composable
internal fun RowScope.PlayButtonContent(
    assigned: String,
    target: ClubTable?,
    busy: Boolean,
    available: Boolean,
    c: ClubController,
    t: ClubTournament,
    matchId: Long,
    selected: MutableState<Long?>,
) {
    // The button is enabled only when not busy, a target exists and available is true.
    PrimaryButton(
        text = if (assigned.isNotBlank()) {
            // With a null target the name falls back to an empty string.
            ct(
                "Continue on ${target?.name.orEmpty()}",
                "Continuer sur ${target?.name.orEmpty()}"
            )
        } else {
            ct("Play on selected table", "Jouer sur la table choisie")
        },
        onClick = PlayOnTableAction(
            target = target,
            c = c,
            t = t,
            matchId = matchId,
            selected = selected
        ),
        enabled = !busy && target != null && available,
        modifier = Modifier.fillMaxWidth(),
        icon = Icons.Outlined.PlayArrow
    )
}
